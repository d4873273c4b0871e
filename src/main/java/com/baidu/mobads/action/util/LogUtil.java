/*
 * Sends debug, warning and error messages to the Android log under one fixed tag.
 */
package com.baidu.mobads.action.util;

import android.util.Log;

/**
 * 行为上报工具的日志输出。
 */
public class LogUtil
{
    private static final String TAG = "BaiduMobadsAction";

    public static void debug(String message)
    {
        // String.valueOf turns a null message into the text "null", so Log never gets a null
        // argument.
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message)
    {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message)
    {
        Log.e(TAG, String.valueOf(message));
    }
}
