/*
 * Bridge exposed to a WebView's JavaScript so that a payment page can report its status and close
 * the hosting activity with that result.
 */
package com.nortavo.platform.listener;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.nortavo.platform.common.WMLog;

public class WMJsSFTHook {

    private Activity activity = null;

    public WMJsSFTHook(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void sftPayStatus(int status) {
        // Only status 1 counts as success; every other value, including 0 or a negative number, is
        // reported as still paying.
        String result = status == 1 ? "success" : "paying";
        WMLog.debug("sftPayStatus="+status+",result="+result);
        Intent mIntent = new Intent();
        mIntent.putExtra("resultStatus", status);
        mIntent.putExtra("resultCode", result);
        // The starting activity receives result code 1 in onActivityResult, with the numeric
        // status and the text as extras.
        activity.setResult(1, mIntent);
        activity.finish();
        // Dropping the reference stops the bridge from holding the finished activity; a repeated
        // call would then hit a null field.
        activity = null;
    }
}
