package com.example.game;

import android.app.Application;

import cn.bribenor.clicksdk.http.HttpClient;

import com.ktgame.sj.bean.SJSDKParams;
import com.nortavo.platform.common.ServerConfig;
import com.sj.sdk.NortaVoSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's Application, as the SJSDK host runs it: it points the plug-in at the platform
 * (system properties platform.baseUrl1, platform.baseUrl2, platform.socketUrl,
 * platform.clickEndpoint) and starts it.
 */
public class GameApplication extends Application {

    /** The plug-in parameters from the game's SJSDK config. */
    public static SJSDKParams params() {
        Map<String, String> values = new HashMap<>();
        values.put("gameName", "example");
        values.put("appKey", "example-app-key");
        values.put("secretKey", "example-secret");
        values.put("packgeName", "com.example.game");
        return new SJSDKParams(values);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the plug-in starts, so its first requests already use them. An unset property
        // leaves the field null, and for HttpClient.ENDPOINT_URL that keeps click events in the
        // local store instead of sending them.
        ServerConfig.baseUrl1 = System.getProperty("platform.baseUrl1");
        ServerConfig.baseUrl2 = System.getProperty("platform.baseUrl2");
        ServerConfig.socketUrl = System.getProperty("platform.socketUrl");
        HttpClient.ENDPOINT_URL = System.getProperty("platform.clickEndpoint");
        NortaVoSDK.getInstance().initSDKFromApplication(this, params());
    }
}
