/*
 * Holds the platform state that subclasses share: the context, the init and login flags, and one
 * permission listener per ad SDK. It also holds the requests around activation and anti-addiction.
 * The setters only store listeners. amendActive posts the device info and, on failure, calls
 * itself once more with attempt 1. openAntiAddiction posts the login params and hands the answer
 * to AntiAddictionHelper. The helper's callback either opens certification or shows a dialog that
 * finishes the game activity and exits the process. stopAntiAddiction stops the helper's timer,
 * but only while a context is set.
 */
package com.nortavo.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.RequestPermissionsListener;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.utils.AntiAddictionHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * The platform's state between init, the permission prompt and login, the ad SDKs waiting for the
 * phone-state permission, and the anti-addiction limits.
 */
public class BasePlaform {
    /**
     * Read when the device info is built and when the anti-addiction helper and activities are
     * started, so it must be set before any of those calls.
     */
    protected Context mContext;
    /** activation succeeded */
    protected boolean isInited;
    /** initMainActivity ran before the config arrived */
    protected boolean initMainActivityPending;
    /** both config addresses failed */
    protected boolean configLoadFailed;
    /** the phone-state permission prompt is settled */
    protected boolean permissionsSettled;
    /** a login waits for init and the permission prompt */
    protected boolean loginPending;

    /**
     * One listener per ad SDK. Each setter replaces the previous listener, and passing null clears
     * it.
     */
    protected RequestPermissionsListener mKuaiShouRequestPermissionsListener;
    protected RequestPermissionsListener mTengXunRequestPermissionsListener;
    protected RequestPermissionsListener mTouTiaoRequestPermissionsListener;
    protected RequestPermissionsListener mZhaoXiaRequestPermissionsListener;
    protected RequestPermissionsListener mUcRequestPermissionsListener;

    public void setKuaiShouRequestPermissionsListener(RequestPermissionsListener listener) {
        mKuaiShouRequestPermissionsListener = listener;
    }

    public void setTengXunRequestPermissionsListener(RequestPermissionsListener listener) {
        mTengXunRequestPermissionsListener = listener;
    }

    public void setTouTiaoRequestPermissionsListener(RequestPermissionsListener listener) {
        mTouTiaoRequestPermissionsListener = listener;
    }

    public void setZhaoXiaRequestPermissionsListener(RequestPermissionsListener listener) {
        mZhaoXiaRequestPermissionsListener = listener;
    }

    public void setUcRequestPermissionsListener(RequestPermissionsListener listener) {
        mUcRequestPermissionsListener = listener;
    }

    /**
     * Sends the device info again once the phone state can be read, so the activation carries the
     * real IMEI. The first failure (attempt 0) retries once.
     */
    protected void amendActive(final int attempt) {
        // The device info is read from mContext when the request is built, so mContext must
        // already be set.
        new SimpleRequest().send(ServerConfig.amendActiveUrl, PlatformUtils.getDeviceInfo(mContext), new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity entity) {
                WMLog.info("amendActive:" + entity.message);
            }

            @Override
            public void onFailed(WMError error) {
                // Any attempt at or below 0 retries once with 1, and a failure with 1 stops. For
                // example, amendActive(0) sends at most two requests.
                if (attempt <= 0) {
                    amendActive(1);
                }
            }
        });
    }

    protected void toastShow(String message) {
        PlatformUtils.showToast(message);
    }

    /**
     * Asks the server for the user's play limits and starts counting; limit 1 ends the game after
     * the message, limit 2 asks for real-name certification.
     */
    public void openAntiAddiction(final String uid) {
        // Only the login params go to the server. The uid is not sent; it is passed to the helper
        // below.
        Map<String, String> params = PlatformUtils.getLoginParams();
        new SimpleRequest().request(ServerConfig.antiAddictionUrl, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity entity) {
                // An answer that is not completed or has no data only logs the message, and no
                // limit is started.
                if (!entity.completed || entity.dataObject == null) {
                    WMLog.error("antiAddiction:" + entity.message);
                    return;
                }
                JSONObject data = entity.dataObject;
                // optInt and optLong give 0 for a missing key, so absent fields start the helper
                // with zeros instead of failing.
                AntiAddictionHelper.getInstance(mContext).startLimit(uid, data.optInt("usertype"), data.optLong("day"),
                        data.optLong("switchs"), data.optLong("totalTime"), new AntiAddictionHelper.AntiAddictionLimitListener() {
                            @Override
                            public void limit(int limitType, String msg) {
                                // Type 2 opens certification with src 0. Every other type, not
                                // only 1, shows the message and then ends the game.
                                if (limitType == 2) {
                                    Intent intent = new Intent(mContext, WMCertActivity.class);
                                    intent.putExtra("src", 0);
                                    mContext.startActivity(intent);
                                } else {
                                    // Dismissing the dialog finishes the activity kept in
                                    // SdkContext, which may differ from mContext, and then exits
                                    // the process.
                                    PlatformUtils.showAlertDialog(mContext, msg, (dialog, which) -> {
                                        dialog.dismiss();
                                        ((Activity) SdkContext.getInstance().mContext).finish();
                                        System.exit(0);
                                    });
                                }
                            }
                        });
            }

            @Override
            public void onFailed(WMError error) {
                // A failed request only logs the error, and the game keeps running with no limit
                // started.
                WMLog.error("antiAddiction:" + error);
            }
        });
    }

    protected void stopAntiAddiction() {
        // Skipped while mContext is null, so a call made before the context is set does nothing.
        if (mContext != null) {
            AntiAddictionHelper.getInstance(mContext).stopTimer();
        }
    }
}
