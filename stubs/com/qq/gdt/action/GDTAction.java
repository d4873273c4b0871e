package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent's GDT action SDK (a vendor aar no registry serves): it records each action
 * it is given, in order; ActionUtils records here too.
 */
public class GDTAction {
    public static final List<String> actions = new ArrayList<>();

    public static void init(Context context, String actionSetId, String secretKey, String channelId) {
        actions.add("init " + actionSetId + " " + channelId);
    }

    public static void logAction(String action) {
        actions.add(action);
    }
}
