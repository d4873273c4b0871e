/*
 * Captures the header values once, at construction, and encodes them as four length-prefixed
 * strings. writeTo and encodedSize must list the fields in the same order.
 */
package cn.bribenor.clicksdk.support;

import android.content.Context;

import cn.bribenor.clicksdk.message.Encodable;
import cn.bribenor.clicksdk.message.Output;

import java.io.IOException;

/**
 * 上报消息头：appkey、渠道、应用包名与版本名。
 */
public class Header implements Encodable {

    public String appKey;
    public String channelId;
    public String packageName;
    public String appVersion;

    public Header(Context context, String appKey, String channelId) {
        this.appKey = appKey;
        this.channelId = channelId;
        this.packageName = context.getPackageName();
        // If the package lookup throws, appVersion stays null and is encoded as the null marker,
        // so the header is still built.
        try {
            this.appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            this.appVersion = null;
        }
    }

    @Override
    public void writeTo(Output output) throws IOException {
        output.write(appKey);
        output.write(channelId);
        output.write(packageName);
        output.write(appVersion);
    }

    @Override
    public int encodedSize() {
        return Output.sizeOf(appKey) + Output.sizeOf(channelId) + Output.sizeOf(packageName)
                + Output.sizeOf(appVersion);
    }
}
