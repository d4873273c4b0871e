/*
 * Ties AppLog reporting to the permission flow: registerListener adds a listener to WMPlatform,
 * and AppLog is initialised only when the permission result arrives. It uses the configured app
 * id, the channel and SdkContext's mContext. The event methods send registration and purchase
 * events through GameReportHelper, each gated by ServerConfig.openToutiaoSdk being 1.
 */
package com.nortavo.platform.common;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.nortavo.platform.api.WMPlatform;

public final class TouTiaoSdk {
    public static RequestPermissionsListener permissionListener = new RequestPermissionsListener(){
        @Override
        public final void onPermissionsResult(Context context, boolean requestSuccess){
            if(1 == ServerConfig.openToutiaoSdk){
                WMLog.debug("初始化头条");
                // The empty-string prefix turns the app id into a String whatever its declared
                // type.
                InitConfig config = new InitConfig("" + ServerConfig.toutiaoAppId, ServerConfig.toutiaoChannel);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                AppLog.setEnableLog(true);
                AppLog.init(SdkContext.getInstance().mContext, config);
            }
        }
    };
    public static void registerListener(){
        if(1 == ServerConfig.openToutiaoSdk){
            WMPlatform.getInstance().setTouTiaoRequestPermissionsListener(permissionListener);
        }
    }
    public static void onRegister(boolean success){
        if(1 == ServerConfig.openToutiaoSdk){
            GameReportHelper.onEventRegister("account",success);
        }
    }

    public static void onRegisterMobile(boolean success){
        if(1 == ServerConfig.openToutiaoSdk){
            GameReportHelper.onEventRegister("mobile",success);
        }
    }

    public static void onPurchase(boolean is_success,int currency_amount) {
        if(1 == ServerConfig.openToutiaoSdk){
            // Only success and amount are supplied; the item fields are null and the count is 1.
            GameReportHelper.onEventPurchase(null,null,null,1,null,null,is_success,currency_amount);
        }
    }
}
