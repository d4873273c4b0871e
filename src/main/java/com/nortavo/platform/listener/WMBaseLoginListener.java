/*
 * Runs the SDK's shared steps after a login and then passes the result on to the listener held in
 * SdkContext. On success it may show the news popup, may schedule a delayed real-name check, shows
 * the float panel, reports the login through ClickSdkBridge and TengXunSdk, forwards the user, and
 * only then opens anti-addiction. Failures are forwarded unchanged.
 */
package com.nortavo.platform.listener;

import android.app.Activity;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.AlarmScheduler;
import com.nortavo.platform.common.ClickSdkBridge;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.TengXunSdk;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMNewsPopup;
import com.nortavo.platform.model.WMUser;

public class WMBaseLoginListener {

    protected WMNewsPopup notice = null;

    public WMBaseLoginListener( ) {
        this.notice = new WMNewsPopup();
    }

    public void onLoginCompleted(WMUser user ){
        if( ServerConfig.sdkNewsPos == 0 ){
            // The popup gets a null listener, so dismissing it does not report the login a second
            // time; the caller's listener is notified below in either case. The cast requires the
            // stored context to be an Activity.
            this.notice.showNews((Activity) SdkContext.getInstance().mContext, null);
        }
        if (ServerConfig.certLoginCheck == 1) {
            WMLog.error("CERT_LOGIN_CHECK:setAlarm," + ServerConfig.certLoginDelayTime);
            // When the alarm fires, WMIDCardReceiver asks the server whether the user must still
            // complete real-name verification.
            AlarmScheduler.scheduleAlarm(ServerConfig.certLoginDelayTime, WMIDCardReceiver.class);
        }
        //显示浮标
        WMPlatform.getInstance().showFloatPanel();
        ClickSdkBridge.reportLogin(user.getUserId());
        TengXunSdk.onLogin(true);

        // Called after the float panel and the reporting calls but before anti-addiction opens.
        SdkContext.getInstance().loginListener.onLoginCompleted(user);

        //启动防沉迷
        WMPlatform.getInstance().openAntiAddiction(user.getUserId());
    }

    public void onLoginFailed( WMError error ) {
        SdkContext.getInstance().loginListener.onLoginFailed( error );
    }
}
