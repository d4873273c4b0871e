package com.ktgame.sj.platform;

import android.os.Bundle;

import com.ktgame.sj.callinterfaceimpl.ActivityCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SJSDK aggregator host (not served by any registry): it records and prints each
 * result a plug-in gives it, and forwards the game activity's lifecycle and permission results to
 * the callback the plug-in registered.
 */
public class SJSDK {
    private static final SJSDK instance = new SJSDK();

    /** every result received, as "onInitResult 1 onInitSuccess" and so on */
    public final List<String> results = new ArrayList<>();
    private ActivityCallbackAdapter activityCallback;

    public static SJSDK getInstance() {
        return instance;
    }

    private void record(String kind, int code, String msg) {
        String line = kind + " " + code + " " + msg;
        synchronized (results) {
            results.add(line);
        }
        System.out.println("SJSDK " + line);
    }

    public void onInitResult(int code, String msg) {
        record("onInitResult", code, msg);
    }

    public void onLoginResult(int code, String msg) {
        record("onLoginResult", code, msg);
    }

    public void onPayResult(int code, String msg) {
        record("onPayResult", code, msg);
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    // The game activity's lifecycle, forwarded to the registered callback.

    public void onCreate(Bundle savedInstanceState) {
        if (activityCallback != null) activityCallback.onCreate(savedInstanceState);
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
