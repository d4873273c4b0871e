/*
 * Checks a set of Android runtime permissions for an activity and asks the system for any that are
 * not yet granted. checkPermissions returns true only when nothing is missing. Otherwise it sends
 * the request and returns false, and the caller gets the answer later in its permission-result
 * callback under MY_PERMISSIONS_REQUEST_CODE. showHintDialog is for after a refusal: it shows a
 * dialog that either asks again for the given permissions or finishes the activity.
 */
package com.dramevia.checkpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {
    /**
     * The activity's onRequestPermissionsResult must compare against this value to recognise
     * answers to these requests.
     */
    public static final int MY_PERMISSIONS_REQUEST_CODE = 0x001;

    /**
     * 检查权限
     */
    public static boolean checkPermissions(Activity act, String[] permissions) {
        boolean allGranted = true;

        List<String> list = new ArrayList<>();

        // An empty array leaves the list empty, so the method returns true without sending a
        // request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }

        if (list.isEmpty()) {
            allGranted = true;
        } else {
            requestPermissions(act, list);
            allGranted = false;
        }

        return allGranted;
    }

    /**
     * 申请权限
     */
    private static void requestPermissions(Activity act, List<String> list) {
        // Only the permissions found missing are passed, so the result callback lists just those.
        ActivityCompat.requestPermissions(act, list.toArray(new String[list.size()]), MY_PERMISSIONS_REQUEST_CODE);
    }


    /**
     * 提示用户手动授权
     */
    public static void showHintDialog(final Activity act, final List<String> permissions) {
        AlertDialog alertDialog = new AlertDialog.Builder(act).create();
        alertDialog.setMessage("app需要权限才能正常运行，请重新授权");
        // Both cancel flags are off, so the dialog closes only through one of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(act, permissions);
                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaving without the permissions closes the calling activity.
                act.finish();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
