/*
 * Builds the rows for the recharge screen: fixed amount choices and the payment channels the user
 * may use. loadAmountItems turns each entry of amountOptions into a map with its text and an input
 * flag. The flag is true only for the free-amount option "其他金额". buildPayChannels reads the user's
 * comma-separated channel codes from SdkContext.userInfo. It returns at most one WeChat entry,
 * followed by an Alipay entry.
 */
package com.nortavo.platform.presenter.Float;

import android.content.Context;

import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.pay.center.PayCenter;
import com.nortavo.platform.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PayChannelPresenter extends BasePresenter<Object> {

    public String[] amountOptions = new String[]{"10", "20", "50", "100", "200", "500", "1000", "2000", "其他金额"};

    public List<Map<String, Object>> amountItems;

    /**
     * 加载充值金额列表
     * @return 金额选项
     */
    public List<Map<String,Object>> loadAmountItems(){
        // amountItems is cleared and refilled in place, so the returned list is the same object
        // held in the field, and repeated calls do not accumulate entries. The field must be
        // assigned before the first call.
        amountItems.clear();
        for(int i=0;i<amountOptions.length;i++){
            Map<String, Object> map = new HashMap<>();
            if("其他金额".equals(amountOptions[i])){
                map.put("text", amountOptions[i]);
                map.put("input",true);
                amountItems.add(map);
            }else{
                map.put("text", amountOptions[i]);
                map.put("input",false);
                amountItems.add(map);
            }
        }
        return amountItems;
    }

    /**
     * 生产充值方式
     * @param context 上下文
     * @return 支付方式
     */
    public static List<Map<String,Object>> buildPayChannels(Context context){

        // Each comma-separated piece must parse as an integer, or Integer.parseInt throws
        // NumberFormatException. The map is used only as a set of codes.
        String[] payChannel = SdkContext.getInstance().userInfo.getMbPayChannel().split(",");
        HashMap<Integer , Integer> map = new HashMap<Integer, Integer>();
        for (String str : payChannel) {
            int pchannel = Integer.parseInt(str);
            map.put(pchannel, 1);
        }
        List<Map<String,Object>> payChannels = new ArrayList<>();
        Map<String, Object> channel = new HashMap<>();
        // Codes 3, 8 and 16 each build the WeChat map, and later checks replace earlier ones. With
        // "3,16" the entry therefore uses weixinwap. With "5" none match, and Alipay alone is
        // returned with selected true.
        if (map.containsKey(3)) {
            channel.put("title", "微信");
            channel.put("image", ResourceUtil.getDrawableId(context, "wm_pay_channel_wechat"));
            channel.put("key", PayCenter.PayChannel.weixin);
            channel.put("desc", "");
            channel.put("selected", true);
        }
        if (map.containsKey(8)) {
            channel = new HashMap<>();
            channel.put("title", "微信");
            channel.put("image", ResourceUtil.getDrawableId(context, "wm_pay_channel_wechat"));
            channel.put("key", PayCenter.PayChannel.sftweixin);
            channel.put("desc", "");
            channel.put("selected", true);
        }
        if (map.containsKey(16)) {
            channel = new HashMap<>();
            channel.put("title", "微信");
            channel.put("image", ResourceUtil.getDrawableId(context, "wm_pay_channel_wechat"));
            channel.put("key", PayCenter.PayChannel.weixinwap);
            channel.put("desc", "");
            channel.put("selected", true);
        }

        // The WeChat entry is added only when one of 3, 8 or 16 is present.
        if (!channel.isEmpty()) {
            payChannels.add(channel);
        }

        // Alipay is always added last, and starts selected only when it is the only entry.
        channel = new HashMap<>();
        channel.put("title", "支付宝");
        channel.put("image", ResourceUtil.getDrawableId(context, "wm_pay_channel_alipay"));
        channel.put("key", PayCenter.PayChannel.alipay);
        channel.put("desc", "");
        channel.put("selected", payChannels.isEmpty());
        payChannels.add(channel);
        return payChannels;
    }
}
