/*
 * Captures the device fields sent with each upload, reading them once at construction. writeTo
 * emits the four strings in a fixed order, and encodedSize must count them in the same order. The
 * tag lookup falls back to a UUID stored in the SDK's own preferences file, so the tag stays the
 * same across runs of the app even without ANDROID_ID.
 */
package cn.bribenor.clicksdk.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.bribenor.clicksdk.message.Encodable;
import cn.bribenor.clicksdk.message.Output;

import java.io.IOException;
import java.util.UUID;

/**
 * 设备信息。deviceTag 取 ANDROID_ID，取不到时用首次生成并保存在本地的 UUID。
 */
public class DeviceInfo implements Encodable {

    private static final String PREFS_NAME = "sunrise_click_sdk";
    private static final String KEY_DEVICE_TAG = "device_tag";

    public String deviceTag;
    public String brand;
    public String model;
    public String osVersion;

    public DeviceInfo(Context context) {
        this.deviceTag = readDeviceTag(context);
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
    }

    private static String readDeviceTag(Context context) {
        String tag = null;
        // A failure while reading the setting is printed and treated like an empty value, so the
        // lookup falls through to the stored tag.
        try {
            tag = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        tag = prefs.getString(KEY_DEVICE_TAG, null);
        if (TextUtils.isEmpty(tag)) {
            tag = UUID.randomUUID().toString();
            // apply saves the tag asynchronously; the newly generated tag is returned right away
            // whether or not the write has finished.
            prefs.edit().putString(KEY_DEVICE_TAG, tag).apply();
        }
        return tag;
    }

    @Override
    public void writeTo(Output output) throws IOException {
        output.write(deviceTag);
        output.write(brand);
        output.write(model);
        output.write(osVersion);
    }

    @Override
    public int encodedSize() {
        return Output.sizeOf(deviceTag) + Output.sizeOf(brand) + Output.sizeOf(model)
                + Output.sizeOf(osVersion);
    }
}
