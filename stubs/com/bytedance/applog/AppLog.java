package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bytedance's AppLog attribution SDK (a vendor aar no registry serves): it records
 * what it is given, in order; GameReportHelper records here too.
 */
public class AppLog {
    public static final List<String> events = new ArrayList<>();
    public static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig config) {
        events.add("init " + config.appId + " " + config.channel);
    }
}
