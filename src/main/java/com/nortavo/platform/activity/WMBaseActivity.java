/*
 * Base for the SDK's screens. It binds a presenter to each activity for the activity's lifetime,
 * keeps the heartbeat socket connected only while the activity is in the foreground, and turns the
 * screen with the device within the SDK's configured direction. Subclasses supply createPresenter.
 * onCreate attaches the activity as the view, and onDestroy detaches and nulls it, so code that
 * runs later must check presenter for null. getResources resets the configuration to defaults on
 * each call, which keeps the system font scale from applying.
 */
package com.nortavo.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.HeartbeatSocket;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.presenter.BasePresenter;

public abstract class WMBaseActivity<V, T extends BasePresenter<V>> extends Activity {
    public T presenter;
    protected ScreenOrientationListener orientationListener;
    protected StatisticsReporter tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Unchecked cast: each subclass must itself implement V, as WMAutoLoginActivity does with
        // LoadingView.
        presenter.attachView((V) this);
        WMLog.error("activity onCreate");
        orientationListener = new ScreenOrientationListener(this);
        // Reads 1 when the system auto-rotate switch is on, and 0 when it is off or the setting is
        // absent. The listener is enabled only in the first case.
        int autoRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        boolean isAutoRotationOn = (autoRotation == 1);
        if (isAutoRotationOn) {
            orientationListener.enable();
        }
    }

    protected abstract T createPresenter();

    @Override
    protected void onResume() {
        super.onResume();
        HeartbeatSocket.getInstance().connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HeartbeatSocket.getInstance().disconnect();
        // Each pause both disconnects and destroys the socket, and the next onResume connects
        // again.
        HeartbeatSocket.getInstance().destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WMLog.error("activity destory");
        // Disabling is called even when the listener was never enabled.
        orientationListener.disable();
        presenter.detachView();
        presenter = null;
    }

    /**
     * 屏幕切换监听
     */
    final class ScreenOrientationListener extends OrientationEventListener {

        public ScreenOrientationListener(Context context) {
            super(context);
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            // An unspecified requested orientation means none was requested, so the current
            // configuration value is used instead.
            int screenOrientation = getResources().getConfiguration().orientation;
            int requestedOrientation = getRequestedOrientation();
            if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED != requestedOrientation) {
                screenOrientation = requestedOrientation;
            }
            // Angles are in degrees from the sensor. Exactly 45, 135, 225 or 315, and -1 when the
            // device lies flat, match no branch and leave the orientation unchanged. For example,
            // 270 falls in the landscape branch.
            if ((orientation >= 0 && orientation < 45) || orientation > 315) {//设置竖屏
                // A branch switches only when it fits the SDK's configured direction. A portrait
                // game therefore never goes landscape here.
                if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//是否切换为竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (orientation > 225 && orientation < 315) { //设置横屏
                if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Landscape && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//是否切换为横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (orientation > 45 && orientation < 135) {// 设置反向横屏
                if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Landscape && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {//是否切换为反向横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else if (orientation > 135 && orientation < 225) {//设置反向竖屏
                if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {//是否切换为反向竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
        }
    }

    /**
     * 禁止调整字体大小
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        // Defaults include a font scale of 1, so text sizes ignore the user's setting on every
        // screen built on this base.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
