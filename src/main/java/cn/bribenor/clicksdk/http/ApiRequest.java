/*
 * Base for one upload call. A subclass fills postData from the arguments, supplies the URL and
 * handles the parsed reply, and send runs these steps in order on the calling thread.
 */
package cn.bribenor.clicksdk.http;

import android.content.Context;
import android.util.Log;

import cn.bribenor.clicksdk.SdkDebug;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 一次上报请求：buildPostData 填好 postData，send 把它 POST 到 getUrl()，应答的 JSON 交给 onResponse。
 */
public abstract class ApiRequest {

    protected Context context;
    protected int requestType;
    protected byte[] postData;

    public ApiRequest(Context context, int requestType) {
        this.context = context;
        this.requestType = requestType;
    }

    public abstract void onResponse(JSONObject data);

    public abstract void buildPostData(Object... args);

    protected abstract String getUrl();

    /**
     * 在调用线程上发送（不要在主线程调用）。服务器以 200 和 JSON 应答时返回 true。
     */
    public boolean send(Object... args) {
        // If the subclass leaves postData null, send returns false without any network call.
        buildPostData(args);
        if (postData == null) {
            return false;
        }
        String url = getUrl();
        try {
            // Network failures and non-200 replies arrive as IOException, and a reply that is not
            // a JSON object arrives as JSONException. Both are caught and turned into false, so
            // onResponse runs only for a reply that parsed.
            String answer = HttpClient.post(url, postData);
            onResponse(new JSONObject(answer));
            return true;
        } catch (IOException e) {
            if (SdkDebug.isDebug()) {
                Log.w("HttpHelper", "post " + url + " failed: " + e.getMessage());
            }
        } catch (JSONException e) {
            if (SdkDebug.isDebug()) {
                Log.w("HttpHelper", "bad answer from " + url + ": " + e.getMessage());
            }
        }
        return false;
    }
}
