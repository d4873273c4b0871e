// Stand-in for the SwiftPass (威富通) pay plug-in's com.switfpass.pay.activity.PayPlugin, which no
// registry serves. The real plug-in opens its H5 pay page for result; this one records the request
// and hands the calling Activity's onActivityResult an Intent whose String extra "resultCode" is
// "success" only when a test's own armNextPaid() call has armed it, and "unpaid" otherwise.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.switfpass.pay.bean.RequestMsg;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PayPlugin {
    // the request code the result comes back under
    private static final int REQUEST_CODE_PAY = 0x5f7;

    /** every request given to unifiedH5Pay, in order */
    public static final List<RequestMsg> requests = new ArrayList<RequestMsg>();

    private static boolean nextPaid = false;

    /** Arms the next unifiedH5Pay call to answer paid; it answers unpaid again afterwards. */
    public static synchronized void armNextPaid() {
        nextPaid = true;
    }

    public static void unifiedH5Pay(final Activity activity, RequestMsg msg) {
        final boolean paid;
        synchronized (PayPlugin.class) {
            requests.add(msg);
            paid = nextPaid;
            nextPaid = false;
        }
        System.out.println("[SwiftPass stand-in] unifiedH5Pay tokenId=" + msg.getTokenId()
                + " tradeType=" + msg.getTradeType() + " -> " + (paid ? "success" : "unpaid"));
        final Intent result = new Intent();
        result.putExtra("resultCode", paid ? "success" : "unpaid");
        // Like a page started for result: the answer arrives later, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // onActivityResult is protected on Activity, hence the reflection; here it
                    // runs without any startActivityForResult call behind it.
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE_PAY, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
