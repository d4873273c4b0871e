package com.ktgame.sj.log;

/**
 * Stand-in for the SJSDK host's logger: writes to Android's log.
 */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
