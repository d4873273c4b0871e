/*
 * Routes click-statistics calls to the click SDK, and every method does nothing unless
 * ServerConfig.openZhaoxiaSdk equals 1. Setup is deferred: registerPermissionListener hands a
 * listener to WMPlatform. The only init call in this class runs inside that listener's permission
 * callback, so pause, resume and report calls are meant to follow that callback.
 */
package com.nortavo.platform.common;

import android.content.Context;

import cn.bribenor.clicksdk.SunriseClickSdk;

import com.nortavo.platform.api.WMPlatform;

/**
 * 点击统计 SDK 封装
 */
public final class ClickSdkBridge {

    /**
     * Shared static listener. It initializes the SDK with debug enabled and the app key and
     * channel id from ServerConfig, whatever grantResult is. It checks the flag again at callback
     * time.
     */
    private static RequestPermissionsListener permissionListener = new RequestPermissionsListener() {
        @Override
        public void onPermissionsResult(Context context, boolean grantResult) {
            if (1 == ServerConfig.openZhaoxiaSdk) {
                SunriseClickSdk.setDebug(true);
                SunriseClickSdk.init(context, ServerConfig.zhaoxiaAppKey, ServerConfig.zhaoxiaChannelId);
            }
        }
    };

    /**
     * 注册权限监听，在回调中初始化统计 SDK
     */
    public static void registerPermissionListener() {
        // When the flag is off, no listener is registered, so nothing in this class ever
        // initializes the SDK.
        if (1 == ServerConfig.openZhaoxiaSdk) {
            WMPlatform.getInstance().setZhaoXiaRequestPermissionsListener(permissionListener);
        }
    }

    /**
     * 暂停统计
     */
    public static void pauseClickSdk() {
        if (1 == ServerConfig.openZhaoxiaSdk) {
            SunriseClickSdk.onPause();
        }
    }

    /**
     * 恢复统计
     */
    public static void resumeClickSdk() {
        if (1 == ServerConfig.openZhaoxiaSdk) {
            SunriseClickSdk.onResume();
        }
    }

    /**
     * 上报注册
     *
     * @param userId 用户账号
     */
    public static void reportRegister(String userId) {
        if (1 == ServerConfig.openZhaoxiaSdk) {
            SunriseClickSdk.setRegister(userId);
        }
    }

    /**
     * 上报登录
     *
     * @param userId 用户账号
     */
    public static void reportLogin(String userId) {
        if (1 == ServerConfig.openZhaoxiaSdk) {
            SunriseClickSdk.setLogin(userId);
        }
    }

    /**
     * 上报充值
     *
     * @param userId        用户账号
     * @param orderId       订单编号
     * @param rechargeType  充值方式
     * @param amount        充值金额
     * @param currencyType  币种
     */
    public static void reportRecharge(String userId, String orderId, String rechargeType, int amount, String currencyType) {
        if (1 == ServerConfig.openZhaoxiaSdk) {
            SunriseClickSdk.setRecharge(userId, orderId, rechargeType, amount, currencyType);
        }
    }

}
