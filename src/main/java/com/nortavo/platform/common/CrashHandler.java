package com.nortavo.platform.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes an uncaught exception to wm_error.log in the files dir, which the next sdkInit uploads,
 * then hands it on to the handler that was there before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    public Context mContext;
    public Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // Append mode keeps every crash until the file is uploaded. If mContext is null, the
            // catch below takes it and the crash still goes on.
            FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), "wm_error.log"), true);
            out.write((Log.getStackTraceString(throwable) + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The crash is passed on to the earlier handler, so the platform still ends the process as
        // usual.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
