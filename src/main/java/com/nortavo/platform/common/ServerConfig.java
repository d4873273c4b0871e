package com.nortavo.platform.common;

import com.nortavo.platform.listener.WMDialogListener;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.SimpleRequest;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's settings. The host sets the two config addresses and the heartbeat socket's address
 * before sdkInit, since the socket can be opened before the config arrives; sdkInit reads the
 * TengXun and UC keys from the APK; everything else comes from the platform's config answer,
 * whose data names each field by its Java name.
 */
public final class ServerConfig {
    // set by the host before sdkInit
    public static String baseUrl1;
    public static String baseUrl2;
    public static String socketUrl;
    /** the SharedPreferences file and key of the auto-login flag */
    public static String autoLoginKey = "wm_auto_login";
    public static boolean enableLog = false;

    // from the APK's META-INF entries, in sdkInit
    public static int openTengxunSdk;
    public static String tengxunActionId;
    public static String tengxunSecretKey;
    public static String tengxunChannelId;
    public static int openUcSdk;
    public static String ucAppId;
    public static String ucAppName;
    public static String ucChannelId;

    // from the config answer
    public static String apiUrl;
    public static String amendActiveUrl;
    public static String antiAddictionUrl;
    public static String errorLogUrl;
    public static String statApiUrl;
    public static String statisticsUrl;
    public static String payControlUrl;
    public static String payOrderUrl;
    public static String payWumingbUrl;
    public static String loginUrl;
    public static String authLoginUrl;
    public static String regUrl;
    public static String foLoginUrl;
    public static String mobileCodeUrl;
    public static String mobileAuthUrl;
    public static String findPassUrl;
    public static String changePassUrl;
    public static String getBindMobileUrl;
    public static String bindMobileUrl;
    public static String bindIdcardUrl;
    public static String checkIdcardUrl;
    public static String userNewEmailCheckUrl;
    public static String newsUrl;
    public static String userVipUrl;
    public static String userSignUrl;
    public static String userRedpacketUrl;
    public static String userRedpacketInfoUrl;
    public static String GIFT_LIST_URL;
    public static String GET_GIFT_URL;
    public static String USER_EMAIL_URL;
    public static String USER_EMAIL_READ_URL;
    public static String USER_EMAIL_REMOVE_URL;
    public static String USER_NEWS_READ_URL;
    public static String FLOAT_PANEL_MENU_URL;
    public static String FLOAT_PANEL_USER_INFO_URL;
    public static String MOBILE_CODE_URL;
    public static String BIND_MOBILE_URL;
    public static String REBIND_MOBILE_URL;
    public static String CHECK_MOBILE_CODE_URL;
    public static String GET_BIND_MOBILE_URL;
    public static int sdkNewsPos;
    public static int sdkRegFlag;
    public static int pwdMinLength = 6;
    public static int pwdMaxLength = 20;
    public static int certLoginCheck;
    /** seconds from login to the real-name check */
    public static int certLoginDelayTime;
    public static int certLoginClosable;
    public static int certPayClosable;
    public static int certPayCheck;
    public static int certPayLimitMoney;
    public static int openKuaishouSdk;
    public static String kuaishouAppId;
    public static String kuaishouGameName;
    public static String kuaishouChannelId;
    public static int openToutiaoSdk;
    public static String toutiaoAppId;
    public static String toutiaoChannel;
    public static int openZhaoxiaSdk;
    public static String zhaoxiaAppKey;
    public static String zhaoxiaChannelId;

    /** what the host and the APK set; the config answer never changes these */
    private static final Set<String> CLIENT_FIELDS = new HashSet<>(Arrays.asList("baseUrl1", "baseUrl2", "socketUrl",
            "autoLoginKey", "enableLog", "openTengxunSdk", "tengxunActionId", "tengxunSecretKey",
            "tengxunChannelId", "openUcSdk", "ucAppId", "ucAppName", "ucChannelId"));

    /**
     * Asks url for the config and fills the fields from the answer's data. Calls listener.onOpen
     * when the config gave an apiUrl, else listener.onClose; either on the main thread.
     */
    public static void loadConfig(String url, final WMDialogListener listener) {
        Map<String, String> params = new HashMap<>();
        // appKey and channel must be set by sdkInit before the config is loaded.
        params.put("appkey", SdkContext.getInstance().appKey);
        params.put("channel", SdkContext.getInstance().channel);
        new SimpleRequest().get(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity entity) {
                if (entity.completed && entity.dataObject != null && apply(entity.dataObject)) {
                    // errorLogUrl is known only now, so a log held since sdkInit is uploaded here,
                    // before the host carries on.
                    LogUploader.flush();
                    listener.onOpen();
                } else {
                    WMLog.error("config refused: " + entity.message);
                    listener.onClose();
                }
            }

            @Override
            public void onFailed(WMError error) {
                WMLog.error("config failed: " + error);
                listener.onClose();
            }
        });
    }

    private static boolean apply(JSONObject data) {
        try {
            // The keys are applied in the answer's order. If a key fails, the fields set before it
            // keep their new values.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Field field;
                try {
                    // getField finds only public fields. Keys that match no field are skipped, so
                    // the server can send more than this class holds.
                    field = ServerConfig.class.getField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                // These stay as the host and the APK set them, even if the answer names them.
                if (CLIENT_FIELDS.contains(key)) {
                    continue;
                }
                // getInt also accepts a numeric string. Any other value throws, and the whole
                // config is refused.
                if (field.getType() == int.class) {
                    field.setInt(null, data.getInt(key));
                } else {
                    // getString turns a number into text. Every field set here is a String, and a
                    // field of another type would make set throw.
                    field.set(null, data.getString(key));
                }
            }
        } catch (Exception e) {
            ErrorHandler.handle(e);
            return false;
        }
        // Without a non-empty apiUrl the config counts as refused, even if every field applied.
        return apiUrl != null && apiUrl.length() > 0;
    }
}
