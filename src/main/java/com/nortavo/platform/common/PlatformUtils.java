/*
 * Provides static helpers for the SDK: query-string parsing and building, regex format checks, MD5
 * hashing and signing, device-identity collection, toasts and dialogs, screenshots and dp
 * conversion. UI helpers go through runOnMainThread, which posts to the context's main looper. The
 * dialog helpers share the static currentDialog, so each new dialog replaces the reference and
 * dismissDialog clears it. getImei falls back to the Android ID and then to a UUID that
 * getOrCreateUuid persists on external storage and caches in a static field. Both generateSign and
 * getOrCreateUuid build on getMD5.
 */
package com.nortavo.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.nortavo.platform.listener.WMActionListener;
import com.nortavo.platform.views.ConfirmDialog;
import com.nortavo.platform.views.LoadingDialog;
import com.nortavo.platform.views.ProgressDialog;

public final class PlatformUtils {

    /**
     * currently shown dialog
     **/
    static Dialog currentDialog = null;

    /**
     * Splits on '&' and then on the first '=' only, so "a=1&b&c=&d=x=y" yields a→"1", b→"", c→"",
     * d→"x=y". Values are Uri-decoded only when isDecode is set, and keys are never decoded. Null
     * or empty input returns null.
     */
    public static HashMap<String, String> parseQueryString(String data, boolean isDecode) {
        if (data != null && data.length() > 0) {
            HashMap<String, String> map = new HashMap<>();

            try {
                String[] keyValues = data.split("&");

                for (String string : keyValues) {
                    String[] pair = string.split("=", 2);

                    if (pair.length == 1) {
                        String key = pair[0];
                        map.put(key, "");
                    }

                    if (pair.length == 2) {
                        String key = pair[0];
                        String value = pair[1];

                        map.put(key, isBlank(value) ? "" : isDecode ? Uri.decode(value) : value);
                    } else {
                        map.put(string, "");
                    }
                }
            } catch (Exception e) {
                WMLog.error("parsStringToMap异常，error=" + e.getMessage());
                // Clearing on failure means the caller gets an empty map rather than the entries
                // parsed before the error.
                map.clear();
            }

            return map;
        }

        return null;
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order, with no trailing '&'. Only
     * values are encoded, so {a: "x y"} with isEncode gives "a=x%20y". A null or empty map returns
     * null, not an empty string.
     */
    public static String buildQueryString(Map<String, String> map, boolean isEncode) {

        if (map != null && !map.isEmpty()) {
            String string = "";
            int index = 0;

            for (String key : map.keySet()) {

                string += key + "=" + (isEncode ? Uri.encode(map.get(key)) : map.get(key));
                if (index != map.size() - 1) {
                    string += "&";
                }
                index++;
            }

            return string;
        }

        return null;
    }


    /**
     * True only for null or zero length; a string of spaces is not blank.
     */
    public static boolean isBlank(String string) {
        return string == null || string.length() <= 0 || string.equals("");
    }


    /**
     * matches() requires the whole string to fit the pattern. Null or empty input returns false
     * before the regex runs.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1]\\d{10}";
        // "[1]"代表第1位为数字1，"\\d{10}"代表后面是10位0～9的数字。
        return !isBlank(mobiles) && mobiles.matches(telRegex);
    }

    /**
     * Accepts 2 to 5 characters from U+4E00–U+9FA5, optionally followed by further
     * 2-to-5-character groups each preceded by '·'. name must not be null, since matches is called
     * on it directly.
     */
    public static boolean isChineseName(String name) {
        String nameRegex = "[\\u4E00-\\u9FA5]{2,5}(?:·[\\u4E00-\\u9FA5]{2,5})*";
        if (name.matches(nameRegex)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isIdCard(String idcard) {
        return IdCardValidator.validate(idcard);
    }

    /**
     * Allows 4 to 20 ASCII letters, digits, underscores or spaces. The password check below uses
     * the same set without the space and requires 6 to 20 characters.
     */
    public static boolean isValidUsername(String username) {
        String userRegex = "[ a-zA-Z\\d_]{4,20}";
        if (username.matches(userRegex)) {
            return true;
        }
        return false;
    }

    public static boolean isValidPassword(String password) {
        String passwordRegex = "[a-zA-Z\\d_]{6,20}";
        if (password.matches(passwordRegex)) {
            return true;
        }
        return false;
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs on a later loop
     * pass rather than inline. With a null context it logs and drops the runnable.
     */
    public static void runOnMainThread(Context context, Runnable runnable) {
        if (context == null) {
            WMLog.error("初始化Context为空");
        } else {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * get md5 of string
     */
    public static final String getMD5(String string) {

        // getBytes uses the platform default charset, so non-ASCII input is hashed as that
        // encoding's bytes.
        byte[] bytes = string.getBytes();
        MessageDigest md;

        try {

            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {

            // If no MD5 provider is available, the input comes back unchanged instead of a digest.
            return string;
        }

        md.reset();
        md.update(bytes);
        byte[] digest = md.digest();
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {
            // Pads bytes below 0x10 to two hex digits: 0x0a gives "0a" and 0xff gives "ff". The
            // digest therefore becomes 32 lowercase hex characters.
            if ((digest[i] & 0xff) < 0x10) {
                buf.append("0");
            }

            buf.append(Long.toString(digest[i] & 0xff, 16));
        }

        string = buf.toString();

        return string;
    }


    public static void showToast(final String message) {
        // Uses the context held by SdkContext, which must be set before this is called.
        final Context context = SdkContext.getInstance().mContext;
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirm reports Dialog.BUTTON_POSITIVE (-1) to the listener and cancel reports 1. listener
     * must be non-null, since both paths call it without a check.
     */
    public static void showCustomDialog(final Context context, final String title, final String message, final String okTitle, final DialogInterface.OnClickListener listener) {
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                currentDialog = new ConfirmDialog(context);
                ((ConfirmDialog) currentDialog).setTitle(title);
                ((ConfirmDialog) currentDialog).setInfo(message);
                ((ConfirmDialog) currentDialog).setConfirmText(okTitle);
                ((ConfirmDialog) currentDialog).setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        listener.onClick(currentDialog, Dialog.BUTTON_POSITIVE);
                    }

                    @Override
                    public void cancel() {
                        listener.onClick(currentDialog, 1);
                    }
                });
                // Exceptions from show go to ErrorHandler instead of propagating out of the posted
                // runnable.
                try {
                    currentDialog.show();
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                }
            }
        });
    }

    /**
     * Uses a fixed title. The listener is optional here, and when given, the dialog's action
     * reports 1.
     */
    public static void showAlertDialog(final Context context, final String message, final DialogInterface.OnClickListener listener) {
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                currentDialog = new LoadingDialog(context);
                ((LoadingDialog) currentDialog).setTitle("提示");
                ((LoadingDialog) currentDialog).setInfo(message);
                // without a listener the dialog's OK just closes it
                if (listener != null) {
                    ((LoadingDialog) currentDialog).setListener(new WMActionListener() {
                        @Override
                        public void onAction() {
                            listener.onClick(currentDialog, 1);
                        }
                    });
                }
                try {
                    currentDialog.show();
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                }
            }
        });
    }

    /**
     * Same as showAlertDialog but with a caller-supplied title. listener must be non-null, because
     * onAction calls it without a check.
     */
    public static void showAlertDialogWithTitle(final Context context, final String title, final String message, final DialogInterface.OnClickListener listener) {
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                currentDialog = new LoadingDialog(context);
                ((LoadingDialog) currentDialog).setTitle(title);
                ((LoadingDialog) currentDialog).setInfo(message);
                ((LoadingDialog) currentDialog).setListener(new WMActionListener() {
                    @Override
                    public void onAction() {
                        listener.onClick(currentDialog, 1);
                    }
                });
                try {
                    currentDialog.show();
                } catch (Exception ex) {
                    ErrorHandler.handle(ex);
                }
            }
        });
    }

    public static void showProgressDialog(final Context context, final String message) {
        // Any dismissal runnable is posted to the same main looper before this one, so the old
        // dialog is dismissed and cleared before the new one is stored in currentDialog.
        dismissDialog(context);
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                ProgressDialog progressDialog = new ProgressDialog(context);
                currentDialog = progressDialog;
                progressDialog.setMessage(message);
                currentDialog.show();
            }
        });
    }

    public static void dismissDialog(final Context context) {
        // The outer null check avoids posting when nothing is shown. The inner check is needed
        // because an earlier posted dismissal may already have cleared the field.
        if (currentDialog != null) {
            runOnMainThread(context, new Runnable() {
                @Override
                public void run() {
                    if (currentDialog != null) {
                        // context must be an Activity or null. With a null or finishing Activity
                        // the dialog is not dismissed, but the reference is still dropped.
                        if (!(context == null || ((Activity) context).isFinishing())) {
                            currentDialog.dismiss();
                        }
                        currentDialog = null;
                    }
                }
            });
        }
    }

    public static String generateUserName() {
        String time = String.valueOf(System.currentTimeMillis());
        // Builds "wm", then the last seven digits of the current milliseconds, then a random
        // number from 10 to 1009. For example, millis ending in 4567890 and nextInt 5 give
        // "wm456789015", so lengths range from 11 to 13 characters.
        return "wm" + time.substring(time.length() - 7, time.length()) + (new Random().nextInt(1000) + 10);
    }

    public static String generateRandomNumber() {
        // nextInt(900000) yields 0 to 899999, so adding 100000 always gives six digits, from
        // 100000 to 999999.
        return "" + (new Random().nextInt(900000) + 100000);
    }

    /**
     * Hashes timeStamp followed by the SdkContext appId and keeps hex characters 5 through 20 of
     * that digest (16 characters). It then hashes those again, giving a 32-character hex sign.
     */
    public static String generateSign(String timeStamp) {
        String retValue = "";

        retValue = timeStamp + SdkContext.getInstance().appId;
        retValue = getMD5(retValue).substring(5, 21);
        retValue = getMD5(retValue);

        return retValue;
    }

    /**
     * context must be an Activity for the display lookup. Every key is always present. Each value
     * starts at a default and the try block fills them in order, so an exception keeps the
     * defaults for the failing step and everything after it.
     */
    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();

        String imei = "";
        String device = Build.MODEL;
        String osversion = Build.VERSION.RELEASE;
        String resolution = "";
        String nettype = "";
        String carrier = "未知运营商";
        String displayname = "";
        String version = "";
        String identifier = "";

        try {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

            // Formatted as width*height, e.g. "1080*1920".
            resolution = display.getWidth() + "*"
                    + display.getHeight();

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            displayname = (String) packageManager.getApplicationLabel(applicationInfo);
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = getImei(context);
            // Stores the network type constant as a decimal string, not a name.
            nettype = "" + tm.getNetworkType();


            String IMSI = tm.getSubscriberId();
            // Only the listed prefixes change the carrier. A missing IMSI or any other prefix
            // keeps the unknown-carrier default.
            if (!TextUtils.isEmpty(IMSI)) {
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                    carrier = "中国移动";
                } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                    carrier = "中国联通";
                } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
                    carrier = "中国电信";
                }
            }

            identifier = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        map.put("imei", imei);
        map.put("device", device);
        map.put("osversion", osversion);
        // These two are fixed: ispirated is always "0" and devicetoken is always empty.
        map.put("ispirated", "0");
        map.put("resolution", resolution);
        map.put("nettype", nettype);
        map.put("carrier", carrier);
        map.put("displayname", displayname);
        map.put("version", version);
        map.put("identifier", identifier);
        map.put("devicetoken", "");
        return map;
    }

    /**
     * Tries the telephony identifier first: getImei from API 26, getDeviceId before that.
     * Exceptions such as a missing permission are swallowed. A null or empty result falls back to
     * "001" plus the Android ID, or to "001" plus the stored UUID when the Android ID is empty. A
     * real telephony identifier is returned without the prefix.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei();
                } else {
                    imei = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isBlank(imei)) {
            if(TextUtils.isEmpty(getAndroidId(context))){
                imei = "001" + getOrCreateUuid();
            }else{
                imei = "001" + getAndroidId(context);
            }
        }
        return imei;
    }

    /**
     * Process-wide copy of the UUID; empty means it is not yet loaded or created.
     */
    private static String cachedUuid = "";

    /**
     * Returns the device UUID stored on external storage, creating and saving it on first use.
     */
    private static String getOrCreateUuid() {

        // After the first successful load or creation, the file is not touched again in this
        // process.
        if(!TextUtils.isEmpty(cachedUuid)){
            WMLog.debug("uuid==" +cachedUuid);
            return cachedUuid;
        }

        // The UUID lives in the file imei under wm_iii at the external storage root, outside
        // app-private storage.
        File file_dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "wm_iii");
        File file_file = new File(file_dir, "imei");
        if (file_file.exists())
        {
            FileInputStream inputStream = null;
            ByteArrayOutputStream baos = null;

            try {
                try {
                    inputStream = new FileInputStream(file_file);

                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    // The bytes are decoded with the default charset. If reading fails, cachedUuid
                    // stays empty, this call returns "", and the next call tries again.
                    cachedUuid = baos.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }finally {
                try {
                    if(inputStream != null){
                        inputStream.close();
                    }
                    if(baos != null){
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            file_dir.mkdirs();
            // A new UUID is the MD5 hex of a random long plus the current milliseconds, giving 32
            // hex characters.
            cachedUuid = PlatformUtils.getMD5(String.valueOf(new Random().nextLong() + System.currentTimeMillis()));
            try {
                FileOutputStream outputStream = new FileOutputStream(file_file);
                try {
                    outputStream.write(cachedUuid.getBytes());
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (IOException e) {
                // If writing fails, the value stays cached for this process, but a later process
                // will generate a different one.
                e.printStackTrace();
            }
        }

        WMLog.debug("uuid==" +cachedUuid);
        return cachedUuid;
    }

    /**
     * Returns null if the lookup throws.
     */
    public static String getAndroidId(Context context)
    {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }


    /**
     * Captures the decor view's drawing cache and crops it to the rectangle starting at
     * (activity_x, activity_y). A width or height of 0 means "as much as fits", bounded by both
     * the display and the bitmap. For example, display width 1080, bitmap width 1080 and x 100
     * give a width of 980.
     */
    public static boolean saveScreenshot(Activity activity, String strName, int activity_width, int activity_height, int activity_x, int activity_y) {

        View cv = activity.getWindow().getDecorView();

        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bitmap = cv.getDrawingCache();

        Rect frame = new Rect();
        cv.getWindowVisibleDisplayFrame(frame);

        int width = activity_width, height = activity_height;

        if (activity_width == 0) {
            width = Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(), bitmap.getWidth() - activity_x);
        }
        if (activity_height == 0) {
            height = Math.min(activity.getWindowManager().getDefaultDisplay().getHeight(), bitmap.getHeight() - activity_y);
        }

        WMLog.error("width:" + width + ",height:" + height + "x:" + activity_x + ",y:" + activity_y + ",bitmap.w:" + bitmap.getWidth() + ",bitmap.h:" + bitmap.getHeight());

        // createBitmap throws IllegalArgumentException if the rectangle extends past the bitmap,
        // so explicit sizes and offsets must fit inside it.
        bitmap = Bitmap.createBitmap(bitmap, activity_x, activity_y, width, height);

        // The folder is created at the external storage root, and the PNG is written under strName
        // exactly as given, so the caller supplies any extension.
        File mdir = new File(Environment.getExternalStorageDirectory(), "游戏注册快照");
        if (!mdir.exists())
            mdir.mkdir();

        File f = null;

        try {
            f = new File(mdir, strName);
            FileOutputStream fos = new FileOutputStream(f);
            if (null != fos) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Write failures return false before anything is added to the media store.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        //保存图片后发送广播通知更新数据库
        try {
            // insertImage adds a copy of the saved file to the media store. False is returned if
            // the file cannot be found.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), f.getAbsolutePath(), strName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Asks the media scanner to scan the folder. True is returned once this broadcast is sent.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(mdir)));

        return true;
    }


    public static boolean isMarshmallowOrLater() {
        // Greater than LOLLIPOP_MR1 (22) means API 23 or higher.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Reads the current user from SdkContext. An exception, for example when no user is set, is
     * caught and the entries added before it remain, so the map may be partial or empty. tokenTime
     * is stored as a string.
     */
    public static HashMap getLoginParams()
    {
        HashMap params = new HashMap();

        try {
            params.put("uid", SdkContext.getInstance().user.getUserId());
            params.put("client", SdkContext.getInstance().user.getClient());
            params.put("token", SdkContext.getInstance().user.getToken());
            params.put("tokenTime", "" + SdkContext.getInstance().user.getTokenTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return params;
    }

    public static int dpToPx(Context context,int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by the display density, and the int cast truncates: 10 dp at
        // density 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

}
