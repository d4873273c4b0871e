/*
 * Handles the alarm that is scheduled after login by asking the server whether the logged-in user
 * needs real-name verification. It acts only while SdkContext holds both a context and a user and
 * the check flag is nonzero. The request carries the login parameters, and a response code of "2"
 * opens WMCertActivity from the SDK context.
 */
package com.nortavo.platform.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.SimpleRequest;

import java.util.Map;

/**
 * 定时实名认证检查登录广播
 */
public class WMIDCardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WMLog.error("WMIDCardReceiver,onReceiver" + intent.getAction());
        // With no stored context or no logged-in user there is nobody to check, so the broadcast
        // is ignored.
        if (SdkContext.getInstance().mContext != null && SdkContext.getInstance().user != null) {
            if (ServerConfig.certLoginCheck != 0) {
                Map<String, String> map = PlatformUtils.getLoginParams();
                //检查验证
                new SimpleRequest().request(ServerConfig.checkIdcardUrl, map, false, new WMHttpCallback() {
                    @Override
                    public void onFailed(WMError error) {
                        // A failed request is only logged; no retry or new alarm is set here.
                        WMLog.info("index error," + error.toString());
                    }

                    @Override
                    public void onSuccess(WMHttpEntity httpEntity) {

                        // Any other code leaves the user where they are.
                        if ("2".equals(httpEntity.code)) {
                            //需要实名认证
                            Intent intent = new Intent(SdkContext.getInstance().mContext, WMCertActivity.class);
                            intent.putExtra("src", 0);
                            SdkContext.getInstance().mContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}
