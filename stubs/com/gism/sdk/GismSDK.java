package com.gism.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for UC's Gism attribution SDK (a vendor aar no registry serves): it records what it is
 * given, in order.
 */
public class GismSDK {
    public static final List<String> events = new ArrayList<>();
    public static boolean debug;

    public static void debug() {
        debug = true;
    }

    public static void init(GismConfig config) {
        events.add("init " + config.appID + " " + config.appName + " " + config.appChannel);
    }

    public static void onLaunchApp() {
        events.add("launch");
    }

    public static void onEvent(String event) {
        events.add(event);
    }

    public static void onExitApp() {
        events.add("exit");
    }
}
