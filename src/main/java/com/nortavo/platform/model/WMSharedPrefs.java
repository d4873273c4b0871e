/*
 * Saves the auto-login string in private SharedPreferences, using the configured auto-login key as
 * both the file name and the entry key.
 */
package com.nortavo.platform.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;

public final class WMSharedPrefs {
    /**
     * 将自动登录字符串放入缓存
     * @param context
     * @param value
     */
    public static void saveAutoLogin( Context context, String value ){
        String fileName = ServerConfig.autoLoginKey;
        String key = ServerConfig.autoLoginKey;

        // Each missing input is logged and the save is skipped, so the stored value stays as it
        // was and the caller gets no error back.
        if (context == null) {
            WMLog.error("context is null, can not getSharedPreferences");
            return;
        }

        if (fileName == null) {
            WMLog.error("fileName is null, can not getSharedPreferences");
            return;
        }

        if (key == null) {
            WMLog.error("key is null, can not putString to sharedPreferences");
            return;
        }

        // commit writes synchronously and returns only when the value is stored.
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The SharedPreferences editor treats a null value as a removal, so passing null deletes
        // the stored auto-login string.
        editor.putString(key, value);
        editor.commit();
    }
}
