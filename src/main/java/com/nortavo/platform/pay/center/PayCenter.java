/*
 * Builds one order form from the SDK's app key, current user, Android id and a WMPayInfo, posts it
 * to ServerConfig.payOrderUrl, and turns the answer into WMPayListener calls. Both pay overloads
 * and payByCard go through orderParams and then sendOrder; they differ only in the fields added
 * between the two. For sftweixin the successful answer only starts the H5 pay, so the final result
 * arrives later, and only if the host passes its activity result to onActivityResult. The single
 * instance is created on first use and holds no state.
 */
package com.nortavo.platform.pay.center;

import android.app.Activity;
import android.content.Intent;

import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.sweixin.WeixinPayHelper;
import com.nortavo.platform.request.SimpleRequest;

import java.util.Map;

/**
 * 支付中心：每笔订单都发到平台服务器（ServerConfig.payOrderUrl）。sftweixin 的订单再经
 * WeixinPayHelper.startH5Pay 交给威富通插件，结果从 onActivityResult 回来；其余方式、手机卡和无名币
 * 以服务器的答复为准：errno 0 即支付成功，否则 onPayFailed 带上服务器的消息。
 */
public final class PayCenter {

    /**
     * 支付方式，code 是服务器的 pay_type（手机卡的 5/6/7 按 5 发送）
     */
    public enum PayChannel {
        /**
         * orderParams sends the code as decimal text, e.g. alipay gives pay_type "17" and
         * weixinwap gives "16".
         */
        none(0), alipay(17), weixin(3), unionpay(4), sftcard(5), wumingb(1), sftweixin(8), weixinwap(16);

        /**
         * Package-private, so only code in this package reads the number.
         */
        final int code;

        PayChannel(int code) {
            this.code = code;
        }
    }

    private static PayCenter instance;

    /**
     * Only creates the singleton ahead of time; it has no other effect.
     */
    public static void init() {
        getInstance();
    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static PayCenter getInstance() {
        if (instance == null) {
            instance = new PayCenter();
        }
        return instance;
    }

    /**
     * 游戏订单（recharge_type 1）
     */
    public void pay(Activity activity, PayChannel channel, WMPayInfo info, WMPayListener listener, boolean useRedPacket) {
        // Fixes rechargeType to 1 for game orders; the floating-window top-up passes 0 through the
        // overload below.
        pay(activity, channel, info, listener, 1, useRedPacket);
    }

    /**
     * @param rechargeType 0：悬浮窗充值M币，1：游戏订单
     */
    public void pay(Activity activity, PayChannel channel, WMPayInfo info, WMPayListener listener, int rechargeType, boolean useRedPacket) {
        // These two puts come after orderParams, so they replace any same-named entry that the
        // login params carried.
        Map<String, String> params = orderParams(channel, info);
        params.put("recharge_type", rechargeType + "");
        params.put("use_redpacket", useRedPacket ? "1" : "0");
        sendOrder(activity, channel, params, listener);
    }

    /**
     * 手机卡支付，cardAmount 是卡的面值
     */
    public void payByCard(Activity activity, String cardNo, String cardPwd, String cardAmount, WMPayInfo info, WMPayListener listener) {
        // Card pays carry no recharge_type or use_redpacket; the card number, password and face
        // value ride with the usual order fields.
        Map<String, String> params = orderParams(PayChannel.sftcard, info);
        params.put("card_no", cardNo);
        params.put("card_pwd", cardPwd);
        params.put("card_amount", cardAmount);
        sendOrder(activity, PayChannel.sftcard, params, listener);
    }

    /**
     * 威富通插件的支付结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, WMPayListener listener) {
        // requestCode and resultCode are only logged, so WeixinPayHelper judges the outcome from
        // data alone.
        WMLog.debug("pay result requestCode=" + requestCode + ",resultCode=" + resultCode);
        WeixinPayHelper.handlePayResult(data, listener);
    }

    private Map<String, String> orderParams(PayChannel channel, WMPayInfo info) {
        String appKey = SdkContext.getInstance().appKey;
        String uid = SdkContext.getInstance().user.getUserId();
        String androidId = PlatformUtils.getAndroidId(SdkContext.getInstance().applicationContext);
        // Computed once, so the hash below and the time param carry the same string.
        String time = System.currentTimeMillis() + "";
        // 签名同无名币余额请求：md5(time + amount + uid + psid + appKey + mid)；"token" 是登录参数里的令牌
        String payToken = PlatformUtils.getMD5(time + info.getAmount() + uid + info.getServerId() + appKey + androidId);

        // Starting from the login params keeps the login token and other login fields in the form;
        // each put below overrides any key of the same name.
        Map<String, String> params = PlatformUtils.getLoginParams();
        params.put("pub_key", appKey);
        params.put("mid", androidId);
        params.put("time", time);
        params.put("payToken", payToken);
        params.put("amount", info.getAmount());
        params.put("psid", info.getServerId());
        params.put("order_id", info.getOrderId());
        params.put("subject", info.getName());
        // The order fields are put as they are, so a null getter or field value goes into the map
        // as null.
        params.put("body", info.description);
        params.put("extend", info.extendInfo);
        // For sftcard this is always 5, since the card methods pass PayChannel.sftcard.
        params.put("pay_type", channel.code + "");
        return params;
    }

    private void sendOrder(final Activity activity, final PayChannel channel, Map<String, String> params, final WMPayListener listener) {
        WMLog.debug("pay order channel=" + channel);
        new SimpleRequest().request(ServerConfig.payOrderUrl, params, false, new WMHttpCallback() {

            @Override
            public void onSuccess(WMHttpEntity entity) {
                // An incomplete answer goes to onPayFailed with entity.code run through
                // Integer.parseInt, so code text that is not numeric throws NumberFormatException
                // here instead of reaching the listener.
                if (!entity.completed) {
                    listener.onPayFailed(new WMError(Integer.parseInt(entity.code), entity.message));
                } else if (channel != PayChannel.sftweixin) {
                    // For every channel except sftweixin, a completed answer is the finished pay.
                    listener.onPayCompleted();
                } else if (entity.dataObject == null) {
                    // sftweixin needs the answer's data object to start the H5 pay; without it the
                    // pay fails as a parse error.
                    listener.onPayFailed(WMError.getRequestParseError());
                } else {
                    // 订单的 token_id 交给威富通插件，结果经 onActivityResult 回来
                    WeixinPayHelper.startH5Pay(activity, entity.dataObject);
                }
            }

            @Override
            public void onFailed(WMError error) {
                // Transport and parse failures from the request go straight to the listener.
                listener.onPayFailed(error);
            }
        });
    }
}
