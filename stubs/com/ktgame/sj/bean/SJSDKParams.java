package com.ktgame.sj.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SJSDK host's plug-in parameters: named strings from the game's config.
 */
public class SJSDKParams {
    private final Map<String, String> values = new HashMap<>();

    public SJSDKParams(Map<String, String> values) {
        this.values.putAll(values);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
