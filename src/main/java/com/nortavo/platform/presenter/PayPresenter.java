/*
 * Drives the payment screen of a floating-ball view. It reads the server's payment config:
 * supported channel codes, red-packet channel codes and per-channel limits. It fetches signed
 * payment parameters and sends the chosen channel to PayCenter. One shared callback reports each
 * outcome to several reporting bridges, then forwards it to the caller's listener. payInfo and
 * payListener are taken from SdkContext in loadPayConfig, and payChannel is set by
 * updatePayChannel, so both should run before pay or requestPayParams. Server channel codes, UI
 * pay-type numbers and PayChannel values are matched by hand in three methods that must stay in
 * step.
 */
package com.nortavo.platform.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nortavo.platform.common.ErrorHandler;
import com.nortavo.platform.common.KuaiShouSdk;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.TengXunSdk;
import com.nortavo.platform.common.TouTiaoSdk;
import com.nortavo.platform.common.UcSdk;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.ClickSdkBridge;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.center.PayCenter;
import com.nortavo.platform.pay.center.PayCenter.PayChannel;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.viewinterface.FloatBallView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds one payment session's config and choices. Its view is reached through getView(), and each
 * view call is wrapped in try/catch so a failing view does not break the payment flow.
 */
public final class PayPresenter extends BasePresenter<FloatBallView> {
    /**
     * 支持的支付方式列表
     */
    private ArrayList<Integer> supportList = null;
    /**
     * Channel code string to limit amount, filled from the "limitpay" object. It is created lazily
     * on the first key, so it stays null when the server sends no limits.
     */
    private Map<String, Integer> limitPayMap = null;
    /**
     * Channel codes whose payments may use a red packet. An empty or null list means no
     * restriction in updatePayChannel.
     */
    private ArrayList<Integer> redPacketSupportList = null;
    private boolean priorityUseAlipay = false;
    private PayChannel payChannel = PayChannel.none; // 当前使用的支付方式
    private WMPayInfo payInfo;

    /**
     * Set from "can_use_redpacket". It also decides the default of useRedPacket, which the user
     * can change through setUseRedPacket.
     */
    private boolean canUseRedPacket = false;
    private int redPacketCount = 0;
    private int realMoney = 0;
    private boolean useRedPacket = false;

    /**
     * Read by onPayCancel, so that closing the screen after a payment already finished does not
     * also report a cancel to the caller.
     */
    private boolean payFinished = false;
    /**
     * Shared result callback given to PayCenter for every channel, card payments and activity
     * results included. It first reports to the bridges by channel, then notifies payListener,
     * then asks the view to close.
     */
    private WMPayListener payCallback = new WMPayListener() {

        @Override
        public void onPayFailed(WMError error) {
            // Cleared before the bridge calls and set again just before the caller is told. The
            // bridge calls parse the amount and can throw, and in that case the cancel path stays
            // open.
            payFinished = false;
            try {
                getView().showMessage(error.message, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (payChannel == PayChannel.alipay) {
                WMLog.error("\u652f\u4ed8\u5b9d\u652f\u4ed8\u5931\u8d25\uff0cmsg=" + error.message);
                // The amount is sent to TengXunSdk multiplied by 100, so an amount of "6" is
                // reported as 600. The other bridges get the unscaled value. The amount must be an
                // integer string, or parseInt throws.
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "alipay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, false);
            } else if (payChannel == PayChannel.unionpay) {
                WMLog.error("\u94f6\u8054\u652f\u4ed8\u5931\u8d25\uff0cmsg=" + error.message);
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "unionpay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, false);
            } else if (payChannel == PayChannel.sftcard) {
                WMLog.error("\u6613\u5b9d\u652f\u4ed8\u5931\u8d25\uff0cmsg=" + error.message);
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "unionpay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, false);
            } else if (payChannel == PayChannel.weixin || payChannel == PayChannel.sftweixin || payChannel == PayChannel.weixinwap) {
                WMLog.error("\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25\uff0cmsg=" + error.message);
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "wechatpay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, false);
            } else {
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "yeepay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, false);
            }

            // These bridge calls run for every channel, after the per-channel report.
            TouTiaoSdk.onPurchase(false, Integer.parseInt(payInfo.amount));
            UcSdk.onPurchase(Integer.parseInt(payInfo.getAmount()), false);

            try {
                // Set before the listener call, so a cancel that comes in while the caller handles
                // the failure is not reported a second time.
                payFinished = true;
                if (payListener != null) {
                    // The caller receives the error that arrived from the channel.
                    payListener.onPayFailed(error);
                }
                getView().showMessage("", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPayCompleted() {
            // Assumes a logged-in user; a null user here throws before any reporting.
            String uid = SdkContext.getInstance().user.getUserId();

            if (payChannel == PayChannel.alipay) {
                ClickSdkBridge.reportRecharge(uid, payInfo.getOrderId(), "alipay", Integer.parseInt(payInfo.getAmount()), "CNY");
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "alipay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, true);
                WMLog.debug("\u652f\u4ed8\u5b9d\u652f\u4ed8\u6210\u529f");
            } else if (payChannel == PayChannel.unionpay) {
                WMLog.debug("\u94f6\u8054\u652f\u4ed8\u6210\u529f");
                ClickSdkBridge.reportRecharge(uid, payInfo.getOrderId(), "unionpay", Integer.parseInt(payInfo.getAmount()), "CNY");
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "unionpay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, true);
            } else if (payChannel == PayChannel.sftcard) {
                ClickSdkBridge.reportRecharge(uid, payInfo.getOrderId(), "unionpay", Integer.parseInt(payInfo.getAmount()), "CNY");
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "unionpay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, true);
                WMLog.debug("\u6613\u5b9d\u652f\u4ed8\u6210\u529f----\u4fe1\u606f\u63d0\u4ea4\u6210\u529f");
                try {
                    // Only this channel shows a message on success, because the card details were
                    // submitted and the order still awaits confirmation.
                    getView().showMessage("\u4fe1\u606f\u5df2\u63d0\u4ea4\uff0c\u8bf7\u7b49\u5f85\u786e\u8ba4\u540e\u53d1\u8d27", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (payChannel == PayChannel.weixin || payChannel == PayChannel.sftweixin || payChannel == PayChannel.weixinwap) {
                WMLog.debug("\u5fae\u4fe1\u652f\u4ed8\u6210\u529f");
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "wechatpay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, true);
                ClickSdkBridge.reportRecharge(uid, payInfo.getOrderId(), "wechatpay", Integer.parseInt(payInfo.getAmount()), "CNY");
            } else {
                ClickSdkBridge.reportRecharge(uid, payInfo.getOrderId(), "yeepay", Integer.parseInt(payInfo.getAmount()), "CNY");
                TengXunSdk.onPurchase(payInfo.getName(), payInfo.getName(), payInfo.orderId, 1, "yeepay", "CNY", Integer.parseInt(payInfo.getAmount()) * 100, true);
            }
            TouTiaoSdk.onPurchase(true, Integer.parseInt(payInfo.amount));
            // KuaiShouSdk is called only on success. It has no counterpart in onPayFailed.
            KuaiShouSdk.onPay(Integer.parseInt(payInfo.amount));
            UcSdk.onPurchase(Integer.parseInt(payInfo.getAmount()), true);

            // Marked finished before notifying the caller, for the same reason as in onPayFailed.
            payFinished = true;
            if (payListener != null) {
                payListener.onPayCompleted();
            }
            try {
                getView().showMessage("", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private WMPayListener payListener;
    /**
     * Starts a payment from a Message. The sender must put the Activity in msg.obj, and the
     * current payChannel, payInfo and useRedPacket are read when the message is handled, not when
     * it is sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayCenter.getInstance().pay((Activity) (msg.obj), payChannel, payInfo, payCallback, useRedPacket);
        }
    };

    /**
     * Parses the server JSON in data. Expected fields are "limitpay" (optional object),
     * "pay_ch_config" and "pay_ch_red_packet_config" (comma-separated integer codes), and
     * "priority_use_aliay", "is_real_user", "can_use_redpacket", "redpacket" and "real_money"
     * (ints). A parse error stops the parsing at that field: fields already set keep their new
     * values, and later ones keep their old values.
     */
    public final void loadPayConfig(final String data) {
        // Without a login this reports the error and shows a message, but the method does not
        // return and goes on to parse.
        if (SdkContext.getInstance().user == null) {
            if (SdkContext.getInstance().payListener != null) {
                SdkContext.getInstance().payListener.onPayFailed(WMError.getNotLoginError());
            }
            try {
                getView().showMessage("\u8bf7\u5148\u767b\u5f55", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean isReal = true;
        // Captures the listener and order from the shared context. Later changes to SdkContext are
        // not seen until the next load.
        this.payListener = SdkContext.getInstance().payListener;
        this.payInfo = SdkContext.getInstance().payInfo;

        try {
            // A new list is built on every load, so codes from an earlier config do not carry
            // over.
            if (supportList != null) {
                supportList.clear();
                supportList = null;
            }
            supportList = new ArrayList<>();

            JSONObject jo = new JSONObject(data);

            // optJSONObject gives null when "limitpay" is absent, and limitPayMap is then left as
            // it was. optInt stores 0 for a value that is not numeric.
            JSONObject limitpayJo = jo.optJSONObject("limitpay");
            if (limitpayJo != null) {
                Iterator<String> limitPayIte = limitpayJo.keys();

                while (limitPayIte.hasNext()) {
                    String key = limitPayIte.next();

                    if (limitPayMap == null) {
                        limitPayMap = new HashMap<>();
                    }

                    limitPayMap.put(key, limitpayJo.optInt(key));
                }
            }

            // getString throws when the key is missing, which jumps to the catch and skips the
            // red-packet and flag fields. "17,3,4" becomes [17, 3, 4]. An empty or non-numeric
            // part makes parseInt throw.
            String payChConfig = jo.getString("pay_ch_config");
            String[] chs = payChConfig.split(",");
            for (String channel : chs) {
                supportList.add(Integer.parseInt(channel));
            }
            WMLog.debug("mSupportList=" + supportList);

            if (redPacketSupportList != null) {
                redPacketSupportList.clear();
                redPacketSupportList = null;
            }
            redPacketSupportList = new ArrayList<>();
            payChConfig = jo.getString("pay_ch_red_packet_config");
            chs = payChConfig.split(",");
            for (String channel : chs) {
                redPacketSupportList.add(Integer.parseInt(channel));
            }
            WMLog.debug("mSupportRedPacketList=" + redPacketSupportList);

            // Each flag is true only when the value is exactly 1.
            priorityUseAlipay = jo.getInt("priority_use_aliay") == 1;
            isReal = jo.getInt("is_real_user") == 1;
            canUseRedPacket = jo.getInt("can_use_redpacket") == 1;
            // Resets the user's choice on every load, so the default follows canUseRedPacket
            // again.
            useRedPacket = false;
            if (canUseRedPacket) {
                useRedPacket = true;
            }
            redPacketCount = jo.getInt("redpacket");
            realMoney = jo.getInt("real_money");
        } catch (Exception e) {
            e.printStackTrace();

            ErrorHandler.handle(e);
        }

        // isReal starts as true, so the certification dialog appears only when "is_real_user" was
        // parsed as something other than 1. It appears when the check is on and the amount reaches
        // the limit: with a limit of 100, an amount of "100" shows it and "99" does not.
        if (!isReal && ServerConfig.certPayCheck == 1) {
            if (Integer.parseInt(payInfo.getAmount()) >= ServerConfig.certPayLimitMoney) {
                try {
                    getView().showCertifyDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final boolean isCanUseRedPacket() {
        return canUseRedPacket;
    }

    public final int getRedPacketCount() {
        return redPacketCount;
    }

    public final int getRealMoney() {
        return realMoney;
    }

    /**
     * 请求支付参数
     */
    public final void requestPayParams(final View view) {
        // Needs a logged-in user and a loaded payInfo; either being null throws here.
        String appKey = SdkContext.getInstance().appKey;
        String uid = SdkContext.getInstance().user.getUserId();
        String currentTime = System.currentTimeMillis() + "";
        // The signature input joins time, amount, uid, server id, app key and device id in this
        // order, with no separators. The server must build the same string, so the order cannot
        // change.
        String token = currentTime + payInfo.getAmount() + uid
                + payInfo.getServerId() + appKey + PlatformUtils.getAndroidId(SdkContext.getInstance().applicationContext);

        // The MD5 result is sent as "token", and the raw time goes as "time" so the server can
        // rebuild the input.
        String sign = PlatformUtils.getMD5(token);

        Map<String, String> params = new HashMap<>();
        params.put("pub_key", appKey); //公钥
        params.put("uid", uid);
        params.put("psid", payInfo.getServerId());
        params.put("mid", PlatformUtils.getAndroidId(SdkContext.getInstance().applicationContext)); //设备ID
        params.put("amount", payInfo.getAmount());
        params.put("chid", SdkContext.getInstance().gameName); //渠道
        params.put("time", currentTime);
        params.put("token", sign);
        params.put("type", "1");
        // The callback can run after the view is gone, so every view call is guarded.
        new SimpleRequest().send(ServerConfig.payWumingbUrl, params, false, new WMHttpCallback() {

            @Override
            public void onSuccess(WMHttpEntity data) {
                // Only a completed response with a non-null "params" value loads the parameters.
                // Every other case, failures included, goes to onPayParamsFailed with the same
                // View.
                if (data.completed) {
                    try {
                        // The cast to String throws if the server sends another type, and the
                        // catch then only logs it, so the view is told neither result.
                        Object paramsObj = data.dataObject.get("params");
                        if (paramsObj == null) {
                            WMLog.error("params is null");
                            getView().onPayParamsFailed(view);
                        } else {
                            WMLog.debug("params=" + paramsObj);

                            getView().onPayParamsLoaded(view, (String) paramsObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        getView().onPayParamsFailed(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorHandler.handle(e);
                    }
                }
            }

            @Override
            public void onFailed(WMError error) {
                try {
                    getView().onPayParamsFailed(view);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorHandler.handle(e);
                }
            }
        });
    }

    /**
     * Stores the chosen channel and decides whether the red-packet option may be shown for it. The
     * option is shown for every channel when no red-packet codes are configured. Otherwise it is
     * shown only when one of the codes matches the channel.
     */
    public final void updatePayChannel(PayChannel channel) {
        payChannel = channel;
        try {
            boolean canUse = true;
            // Codes match channels as 1 wumingb, 17 alipay, 3 weixin, 4 unionpay, 5/6/7 sftcard, 8
            // sftweixin and 16 weixinwap. With [17, 3], choosing unionpay hides the option.
            if (redPacketSupportList != null && redPacketSupportList.size() > 0) {
                canUse = false;
                for (Integer support : redPacketSupportList) {
                    if (support == 1 && channel == PayChannel.wumingb) {
                        canUse = true;
                        break;
                    } else if (support == 17 && channel == PayChannel.alipay) {
                        canUse = true;
                        break;
                    } else if (support == 3 && channel == PayChannel.weixin) {
                        canUse = true;
                        break;
                    } else if (support == 4 && channel == PayChannel.unionpay) {
                        canUse = true;
                        break;
                    } else if ((support == 5 || support == 6 || support == 7) && channel == PayChannel.sftcard) {
                        canUse = true;
                        break;
                    } else if (support == 8 && channel == PayChannel.sftweixin) {
                        canUse = true;
                        break;
                    } else if (support == 16 && channel == PayChannel.weixinwap) {
                        canUse = true;
                        break;
                    }
                }
            }

            // When the channel is allowed, the server flag and the user's current choice decide
            // what is shown. When it is not, the option is shown as off and unavailable.
            if (canUse) {
                getView().showRedPacketOption(canUseRedPacket, useRedPacket);
            } else {
                getView().showRedPacketOption(false, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * payType is the UI number, with 0 alipay, 1 weixin, 2 unionpay, 3 card, 4 wumingb, 5
     * sftweixin and 6 weixinwap, matched to server codes. With [17, 3], payType 0 gives true and
     * payType 2 gives false.
     */
    public final boolean isPayTypeSupported(final int payType) {
        // A null or empty list falls through to true, so before loadPayConfig every type counts as
        // supported.
        if (supportList != null && supportList.size() > 0) {
            for (Integer support : supportList) {
                if (support == 1 && payType == 4) {
                    return true;
                } else if (support == 3 && payType == 1) {
                    return true;
                } else if (support == 4 && payType == 2) {
                    return true;
                } else if ((support == 5 || support == 6 || support == 7) && payType == 3) {
                    //这里易宝的几种支付方式都可以，接口显示的是用5这个来判断
                    return true;
                } else if (support == 8 && payType == 5) {
                    return true;
                } else if (support == 17 && payType == 0) {
                    return true;
                } else if (support == 16 && payType == 6) {
                    return true;
                }
            }
            return false;
        }

        // 没有配置支持列表时，所有支付方式均可用
        return true;
    }

    /**
     * Returns the limit for a UI pay type, or -1 when there is no limit, no map or an unknown
     * payType.
     */
    public final int getLimitMoney(int payType) {
        int limitMoney = -1;
        String key = null;

        switch (payType) {
            case 0:
                key = "17";
                break;
            case 1:
                key = "3";
                break;
            case 2:
                key = "4";
                break;
            // The card type has three server codes and takes the first one present in the order 5,
            // 6, 7. A map holding "6" and "7" gives key "6", and one holding none of them falls
            // back to "5", which then finds nothing.
            case 3:
                if (limitPayMap != null) {
                    if (limitPayMap.containsKey("5")) {
                        key = "5";
                    } else if (limitPayMap.containsKey("6")) {
                        key = "6";
                    } else if (limitPayMap.containsKey("7")) {
                        key = "7";
                    } else {
                        key = "5";
                    }
                }
                break;
            case 4:
                key = "1";
                break;
            case 5:
                key = "8";
                break;
            case 6:
                key = "16";
                break;
        }

        // A code with no entry in the map gives -1, not 0. A stored 0 comes only from a
        // non-numeric server value.
        if (key != null && (limitPayMap != null && limitPayMap.containsKey(key))) {
            limitMoney = limitPayMap.get(key);
        }

        return limitMoney;
    }

    /**
     * 取消支付
     */
    public final void onPayCancel() {
        // Reports a cancel only when no result has been delivered yet, then restores the floating
        // ball in both cases.
        if (payListener != null && !payFinished) {
            payListener.onPayFailed(WMError.getPayCancelError());
        }

        try {
            getView().showFloatBall();
        } catch (Exception e) {
            e.printStackTrace();

            ErrorHandler.handle(e);
        }
    }

    public final WMPayInfo getPayInfo() {
        return payInfo;
    }

    public final PayChannel getPayChannel() {
        return payChannel;
    }

    /**
     * Read by pay and by the Handler when the payment starts, so changes after that have no effect
     * on the running payment.
     */
    public final void setUseRedPacket(boolean use) {
        useRedPacket = use;
    }

    /**
     * 卡类支付
     */
    public final void payByCard(Activity context, String cardNo, String cardPWD, String type) {
        // Card payments skip the payChannel check and the red-packet flag, and the result still
        // arrives through payCallback.
        PayCenter.getInstance().payByCard(context, cardNo, cardPWD, type, payInfo, payCallback);
    }

    /**
     * 支付
     */
    public final void pay(Activity activity, boolean requestOrderId) throws Exception {
        // With no channel chosen, a prompt is shown and nothing is sent to PayCenter. A view error
        // is thrown to the caller rather than caught.
        if (payChannel != PayChannel.none) {
            // With requestOrderId true, the card and wumingb channels first show an input or
            // confirm view. The actual payment happens on the later call with it set to false, or
            // through payByCard.
            if (requestOrderId && payChannel == PayChannel.sftcard) {
                //如果是易宝支付，显示输入界面
                getView().showCardInput();
            } else {
                if (payChannel == PayChannel.wumingb) {
                    if (requestOrderId) {
                        getView().showWumingbConfirm();
                    } else {
                        // The confirmed wumingb payment always passes false for red packets,
                        // whatever useRedPacket holds.
                        PayCenter.getInstance().pay(activity, payChannel, payInfo, payCallback, false);
                    }
                } else {
                    PayCenter.getInstance().pay(activity, payChannel, payInfo, payCallback, useRedPacket);
                }
            }
        } else {
            getView().showMessage("\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f", false);
        }
    }

    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Lets PayCenter finish channels that return through an Activity result, so their outcome
        // reaches the caller through payCallback.
        PayCenter.getInstance().onActivityResult(requestCode, resultCode, data, payCallback);
    }
}
