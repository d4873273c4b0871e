package com.nortavo.platform.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.SimpleRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the error log of an earlier run. sdkInit hands the log over before the config has
 * arrived, so it is held until the config gives the upload address.
 */
public final class LogUploader {
    /**
     * Only the latest log is held. A second hand-over before the config arrives replaces the
     * first.
     */
    private static String pendingLog;

    public static void uploadErrorLog(Context context, String text) {
        pendingLog = text;
        // If the config has already arrived, this uploads at once. Otherwise
        // ServerConfig.loadConfig flushes once the config has arrived.
        flush();
    }

    static void flush() {
        // Nothing is sent until the config has supplied errorLogUrl.
        if (pendingLog == null || TextUtils.isEmpty(ServerConfig.errorLogUrl)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appkey", SdkContext.getInstance().appKey);
        params.put("device", Build.MODEL);
        params.put("osversion", Build.VERSION.RELEASE);
        params.put("content", pendingLog);
        // The log is cleared before sending so a second flush cannot send it twice. A failed
        // upload is therefore not retried.
        pendingLog = null;
        new SimpleRequest().send(ServerConfig.errorLogUrl, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity entity) {
                WMLog.info("error log uploaded:" + entity.message);
            }

            @Override
            public void onFailed(WMError error) {
                WMLog.error("error log upload failed:" + error);
            }
        });
    }
}
