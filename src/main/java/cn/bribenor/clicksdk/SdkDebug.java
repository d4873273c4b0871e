/*
 * Holds one debug flag shared by the whole click SDK; it is volatile, so a change made on any
 * thread is seen by the background worker.
 */
package cn.bribenor.clicksdk;

/**
 * 统计 SDK 的调试开关，由 SunriseClickSdk.setDebug 设置；打开时输出调试日志。
 */
public final class SdkDebug {

    private static volatile boolean debug = false;

    private SdkDebug() {
    }

    public static boolean isDebug() {
        return debug;
    }

    static void setDebug(boolean enabled) {
        debug = enabled;
    }
}
