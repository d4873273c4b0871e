/*
 * Wraps runtime permission checks and requests for an Activity and routes results to one static
 * PermissionsListener. requestPermissions records the asked-for permissions under a request code
 * and asks the system; the Activity must forward its permission result here, which reports
 * granted, rationale or denied. All state is static and shared by every caller.
 */
package com.nortavo.platform.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限管理
 *
 */
public final class PermissionHelper {
    /**
     * Maps request code to the permissions asked for; entries are never removed, and a new request
     * replaces the previous one.
     */
    private static Map<Integer, String[]> requestedPermissions = new HashMap<>();
    private static PermissionsListener permissionsListener;
    public interface PermissionsListener{
        void onGranted(int requestCode);
        void onDenied(int requestCode);
        void onShowRationale(int requestCode);
    }

    /**
     * 检查权限， 判断是否拥有该权限
     * @param context activity
     * @param per  权限名称
     * @return true 拥有权限  false表示没有权限
     */
    public static boolean hasPermission(Activity context, String per){
        int flag = ActivityCompat.checkSelfPermission(context, per);

        return flag == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 权限管理，直接申请权限（固定使用请求码291）
     * @param context activity
     * @param per 要申请的权限
     */
    public static void requestPermissions(Activity context, String[] per, int requestCode){
        // Every request is stored and sent under 291 whatever requestCode holds, so the listener
        // always receives 291.
        int code = 291;
        requestedPermissions.put(code, per);
        ActivityCompat.requestPermissions(context, per, code);
    }

    /**
     * 权限回调
     * @param requestCode 请求码
     * @param grantResults 授权结果
     * @param context activity
     */
    public static void onRequestPermissionsResult(
            int requestCode, int[] grantResults, Activity context) {
        for (Integer key : requestedPermissions.keySet()) {
            if (requestCode == key) {
                // Only the first grant result counts. When it is not granted, the rationale check
                // on the first asked permission chooses onShowRationale if the user can still be
                // asked, and onDenied otherwise, for example after "don't ask again".
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(permissionsListener != null)
                        permissionsListener.onGranted(key);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            context, requestedPermissions.get(key)[0])) {
                        if(permissionsListener != null)
                            permissionsListener.onShowRationale(key);
                    } else {
                        if(permissionsListener != null)
                            permissionsListener.onDenied(key);
                    }
                }
            }
        }
    }

    public static void setPermissionsListener(PermissionsListener permissionsListener) {
        PermissionHelper.permissionsListener = permissionsListener;
    }
}
