package com.bytedance.applog;

/**
 * Stand-in for AppLog's game events: each is recorded in AppLog.events.
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.events.add("register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int number, String channel, String currency, boolean success, int amount) {
        AppLog.events.add("purchase " + number + " " + success + " " + amount);
    }
}
