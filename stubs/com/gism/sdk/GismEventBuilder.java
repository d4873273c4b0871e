package com.gism.sdk;

/**
 * Stand-in for Gism's event builders: each builds the event as text, "name key=value ...".
 */
public class GismEventBuilder {
    private final StringBuilder event;

    private GismEventBuilder(String name) {
        event = new StringBuilder(name);
    }

    public static GismEventBuilder onRoleEVent() {
        return new GismEventBuilder("role");
    }

    public static GismEventBuilder onUpgradeEvent() {
        return new GismEventBuilder("upgrade");
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    private GismEventBuilder put(String key, Object value) {
        event.append(' ').append(key).append('=').append(value);
        return this;
    }

    public GismEventBuilder level(int level) {
        return put("level", level);
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        return put("success", success);
    }

    public GismEventBuilder registerType(String type) {
        return put("type", type);
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        return put("success", success);
    }

    public GismEventBuilder payAmount(int amount) {
        return put("amount", amount);
    }

    public String build() {
        return event.toString();
    }
}
