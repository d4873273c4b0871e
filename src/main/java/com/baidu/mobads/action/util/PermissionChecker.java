/*
 * Checks permissions in two ways. hasRequiredPermissions tests whether the manifest declares the
 * internet, network state, Wi-Fi state and phone state permissions. checkPhonePermission tests
 * whether phone state is actually granted. From Android 6.0, a declared dangerous permission can
 * still be denied at runtime, so the two checks can disagree.
 */
package com.baidu.mobads.action.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class PermissionChecker
{
    private static String[] basicPermissions = new String[]{"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE"};
    private static String[] phonePermissions = new String[]{"android.permission.READ_PHONE_STATE" };
    private static String[] allPermissions = new String[]{"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE"};

    public static boolean hasRequiredPermissions(Context context)
    {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // Gives false when the package lists no requested permissions, when any of the four is
            // missing, or when the lookup throws. Extra declared permissions make no difference.
            String[] permissions = pi == null? null : pi.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                List<String> requiredList = Arrays.asList(allPermissions);
                List<String> requestedList = Arrays.asList(permissions);
                result = requestedList.containsAll(requiredList);
            }

        } catch (Exception ex) {
            LogUtil.error(ex.getMessage());
        }

        return result;
    }

    public static boolean checkPhonePermission(Context context, boolean quietMode)
    {
        return checkPermissions(context, phonePermissions, quietMode);
    }

    /**
     * Returns true only if each listed permission is granted, and true for an empty list. It stops
     * at the first denied permission and logs a warning unless quietMode is set.
     */
    private static boolean checkPermissions(Context context, String[] permissions, boolean quietMode)
    {
        boolean granted = true;
        for (String permission: permissions) {
            granted = context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED;
            if (!granted) {
                // 根据Android 6.0-API23动态权限的设定，应该调用requestPermission动态申请权限
                String message = null;
                // On a 6.0+ device with an app targeting API 23 or higher, a denial means the
                // runtime grant is still missing. Otherwise it means the manifest lacks the
                // declaration, so the warning text differs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    message = String.format("如果您的App适配到了Android6.0以上（targetSDKVersion>=23），那么请在申请到了[%s]动态权限之后，再调用SDK的logAction接口上报行为！",
                            permission);
                } else {
                    message = String.format("缺少权限声明-[%s is required in AndroidManifest.xml]", permission);
                }
                if (!quietMode) {
                    LogUtil.warn(message);
                }
                break;
            }
        }
        return granted;
    }
}
