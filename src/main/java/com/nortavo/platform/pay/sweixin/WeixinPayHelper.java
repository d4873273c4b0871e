/*
 * Starts a wap-type H5 payment through PayPlugin from an order's token_id, and maps the resultCode
 * extra of a returned Intent onto a WMPayListener. Both static methods work without the lazily
 * created instance or prepayId.
 */
package com.nortavo.platform.pay.sweixin;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeixinPayHelper {
	private static WeixinPayHelper instance = null;
	
	public String prepayId = null;
	
	public static WeixinPayHelper getInstance() {
		if (null == instance) {
			instance = new WeixinPayHelper();
		}
		return instance;
	}
	
    public static void startH5Pay(final Activity mActivity, JSONObject order) {
        String prepay_url = new String();
		try {
			RequestMsg msg = new RequestMsg();
			// A missing or non-string token_id throws JSONException, which is printed and
			// swallowed, so no payment starts and the caller gets no signal.
			msg.setTokenId(order.getString("token_id"));
		    msg.setTradeType(MainApplication.PAY_WX_WAP);
		    PayPlugin.unifiedH5Pay(mActivity,msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        WMLog.debug("prepay_url=" + prepay_url);
    }
	
	public static void handlePayResult(Intent data, WMPayListener payListener) {
		if (data != null) {
            String respCode = data.getExtras().getString("resultCode");
            // Only "success", in any letter case, counts as paid; a blank or other code reports
            // failure -30002, and a null Intent reports nothing.
            if(!PlatformUtils.isBlank(respCode) && respCode.equalsIgnoreCase("success")){
            	payListener.onPayCompleted();
            }else{
            	payListener.onPayFailed(new WMError(-30002,"未支付"));
            }
        }
	}
}
