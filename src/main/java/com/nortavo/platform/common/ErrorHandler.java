package com.nortavo.platform.common;

/**
 * Handles an exception the SDK caught and goes on from: it is logged, never thrown again.
 */
public final class ErrorHandler {

    public static void handle(Throwable throwable) {
        // Nothing is rethrown, so callers must pick their own fallback value.
        WMLog.error("handled exception: " + android.util.Log.getStackTraceString(throwable));
    }
}
