package com.nortavo.platform.common;

import android.content.Context;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.listener.WMBaseLoginListener;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.model.WMUserInfo;

/**
 * The SDK's shared state: what sdkInit and initMainActivity were given, the logged-in user and
 * the listeners of the running login and pay.
 */
public final class SdkContext {
    /**
     * A single shared instance is created when the class loads, so every part of the SDK sees the
     * same state.
     */
    private static final SdkContext instance = new SdkContext();

    /** the game activity given to initMainActivity */
    public Context mContext;
    /**
     * This is set in sdkInit. AlarmScheduler and UserDatabase use it and fail if it is still null.
     */
    public Context applicationContext;
    public WMPlatform.WMPlatformDirection direction;
    public String appKey;
    public String secretKey;
    public String gameName;
    public String packageName;
    public String channel;
    public String appId;
    public boolean autoLogin;
    public WMUser user;
    public WMPayInfo payInfo;
    public WMPayListener payListener;
    public WMLoginListener loginListener;
    public WMBaseLoginListener baseLoginListener;
    /** the user info of the float panel */
    public WMUserInfo userInfo;
    public boolean certEnabled;
    public boolean hasUnreadMail;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return instance;
    }
}
