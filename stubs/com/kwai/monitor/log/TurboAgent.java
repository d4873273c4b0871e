package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kuaishou's attribution SDK (a vendor aar no registry serves): it records each event
 * it is given, in order, as "name arg".
 */
public class TurboAgent {
    public static final List<String> events = new ArrayList<>();
    public static TurboConfig config;

    private static void record(String event) {
        events.add(event);
    }

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        record("init " + turboConfig.appId + " " + turboConfig.oaidProxy.getOAID());
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onNextDayStay() {
        record("onNextDayStay");
    }

    public static void onWeekStay() {
        record("onWeekStay");
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause " + activity.getClass().getSimpleName());
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole " + level);
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onPay(double amount) {
        record("onPay " + amount);
    }
}
