/*
 * Wraps the GDTAction reporting library behind ServerConfig.openTengxunSdk, so every method does
 * nothing unless that switch is 1. init registers a permission listener with WMPlatform and
 * initialises GDTAction with the configured action id, secret key and channel. The START_APP
 * action is logged only later, when the permission result arrives. The other methods forward
 * login, role, level, registration and purchase events to ActionUtils.
 */
package com.nortavo.platform.common;

import android.content.Context;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.nortavo.platform.api.WMPlatform;

public final class TengXunSdk {
    public static RequestPermissionsListener mTengXunRequestPermissionsListener = new RequestPermissionsListener(){
        @Override
        public final void onPermissionsResult(Context context, boolean requestSuccess){
            if(1 == ServerConfig.openTengxunSdk){
                // 启动应用激活
                WMLog.debug("腾讯START_APP");
                GDTAction.logAction("START_APP");
            }
        }
    };

    public static void init(Context context) {
        if(1 == ServerConfig.openTengxunSdk){
            WMPlatform.getInstance().setTengXunRequestPermissionsListener(mTengXunRequestPermissionsListener);
            WMLog.debug("进入到腾讯初始化context=="+context);
            WMLog.debug("TENGXUN_ACTION_ID=="+ServerConfig.tengxunActionId);
            // The secret key is masked in the log while the other settings are printed.
            WMLog.debug("TENGXUN_SECRET_KEY==***");
            WMLog.debug("TENGXUN_CHANNELID=="+ServerConfig.tengxunChannelId);
            GDTAction.init(context,ServerConfig.tengxunActionId,ServerConfig.tengxunSecretKey,ServerConfig.tengxunChannelId);
        }
    }

    public static void onLogin(boolean loginSuccess) {
        if(1 == ServerConfig.openTengxunSdk){
            WMLog.debug("腾讯onLogin");
            // onLogin and onRegister pass the same fixed type string, while onRegisterMobile
            // passes "Mobile", so the two register paths are told apart only by that label.
            ActionUtils.onLogin("sampleco", loginSuccess);
        }

    }

    public static void onCreateRole(String roleName) {
        if(1 == ServerConfig.openTengxunSdk){
            WMLog.debug("腾讯oonCreateRole");
            ActionUtils.onCreateRole(roleName);
        }

    }

    public static void onUpdateLevel(int level) {
        if(1 == ServerConfig.openTengxunSdk){
            WMLog.debug("腾讯onUpdateLevel");
            ActionUtils.onUpdateLevel(level);
        }

    }

    public static void onRegister(boolean success) {
        if(1 == ServerConfig.openTengxunSdk){
            WMLog.debug("腾讯onRegister");
            ActionUtils.onRegister("sampleco",success);
        }

    }

    public static void onRegisterMobile(boolean success) {
        if(1 == ServerConfig.openTengxunSdk){
            WMLog.debug("腾讯onRegister");
            ActionUtils.onRegister("Mobile",success);
        }

    }

    public static void onPurchase(String type, String name, String id, int number, String channel, String currency, int value, boolean success) {
        if(1 == ServerConfig.openTengxunSdk){
            WMLog.debug("腾讯onPurchase");
            ActionUtils.onPurchase(type, name, id, 1, channel, currency, value, success);
        }

    }
}
