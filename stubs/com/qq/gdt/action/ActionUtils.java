package com.qq.gdt.action;

/**
 * Stand-in for GDT's standard actions: each is recorded in GDTAction.actions.
 */
public class ActionUtils {
    public static void onLogin(String method, boolean success) {
        GDTAction.actions.add("onLogin " + method + " " + success);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.actions.add("onCreateRole " + roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.actions.add("onUpdateLevel " + level);
    }

    public static void onRegister(String method, boolean success) {
        GDTAction.actions.add("onRegister " + method + " " + success);
    }

    /**
     * Keeps only type, number, currency, value and success. Name, id and channel are dropped,
     * though Tencent's SDK reports them with the purchase.
     */
    public static void onPurchase(String type, String name, String id, int number, String channel, String currency, int value, boolean success) {
        GDTAction.actions.add("onPurchase " + type + " " + number + " " + currency + " " + value + " " + success);
    }
}
