package com.nortavo.platform.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * 定时广播: sends one broadcast to the receiver after the delay, through AlarmManager.
 */
public final class AlarmScheduler {

    /**
     * @param delay seconds from now
     * @param receiver the receiver the broadcast is addressed to
     */
    public static void scheduleAlarm(long delay, Class<? extends BroadcastReceiver> receiver) {
        // This is the application context, so it is only usable after sdkInit has set it.
        Context context = SdkContext.getInstance().applicationContext;
        Intent intent = new Intent(context, receiver);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 requires a mutability flag on a PendingIntent. FLAG_IMMUTABLE exists from
            // Android 6, so it is added only there.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and the same intent give the same PendingIntent for a receiver.
        // Scheduling again replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The delay is in seconds, so 30 fires after 30000 ms. Elapsed realtime keeps counting
        // while the device sleeps, and WAKEUP wakes it to deliver.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay * 1000L, pendingIntent);
    }
}
