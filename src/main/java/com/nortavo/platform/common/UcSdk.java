/*
 * Wraps GismSDK reporting, and every method is gated by ServerConfig.openUcSdk equal to 1. init
 * registers a permission listener with WMPlatform, turns on the SDK's debug mode and initialises
 * it from the Application with the configured app id, name and channel. The launch event is sent
 * only when the permission result arrives. Each other method builds a single GismEventBuilder
 * event for role creation, level-up, registration or payment, or reports app exit.
 */
package com.nortavo.platform.common;

import android.app.Application;
import android.content.Context;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.nortavo.platform.api.WMPlatform;

public final class UcSdk {
    public static RequestPermissionsListener permissionListener = new RequestPermissionsListener(){
        @Override
        public final void onPermissionsResult(Context context, boolean requestSuccess){
            // requestSuccess is not read, so the launch is reported even if permissions were
            // refused.
            if(1 == ServerConfig.openUcSdk){
                WMLog.debug("UC START_APP");
                GismSDK.onLaunchApp();
            }
        }
    };

    /**
     * UC SDK初始化
     */
    public static void init(Application application) {
        if(1 == ServerConfig.openUcSdk){
            WMPlatform.getInstance().setUcRequestPermissionsListener(permissionListener);
            GismSDK.debug();
            WMLog.debug("进入到UC初始化context==" + application);
            WMLog.debug("UC_APP_ID==" + ServerConfig.ucAppId);
            WMLog.debug("UC_APP_NAME==" + ServerConfig.ucAppName);
            WMLog.debug("UC_CHANNELID==" + ServerConfig.ucChannelId);
            GismSDK.init(GismConfig.newBuilder(application).appID(ServerConfig.ucAppId).appName(ServerConfig.ucAppName).appChannel(ServerConfig.ucChannelId).build());
        }
    }


    public static void onCreateRole() {
        if(1 == ServerConfig.openUcSdk){
            WMLog.debug("UC oonCreateRole");
            GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
        }
    }

    public static void onUpgradeLevel(int level) {
        if(1 == ServerConfig.openUcSdk){
            WMLog.debug("UC onUpdateLevel");
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(level).build());
        }
    }

    public static void onRegister(boolean success) {
        if(1 == ServerConfig.openUcSdk){
            WMLog.debug("UC onRegister");
            // The account and mobile register paths differ only in the registerType label.
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(success).registerType("sampleco").build());
        }
    }

    public static void onRegisterMobile(boolean success) {
        if(1 == ServerConfig.openUcSdk){
            WMLog.debug("UC onRegister");
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(success).registerType("Mobile").build());
        }
    }

    public static void onPurchase(int value,boolean is_success) {
        if(1 == ServerConfig.openUcSdk){
            WMLog.debug("UC onPurchase");
            // value goes to payAmount unchanged, together with the success flag.
            GismSDK.onEvent(GismEventBuilder.onPayEvent().isPaySuccess(is_success).payAmount(value).build());
        }
    }
    public static void onExitApp() {
        if(1 == ServerConfig.openUcSdk){
            GismSDK.onExitApp();
        }
    }
}
