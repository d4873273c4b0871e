/*
 * Serializes a CompositeMessage into postData and sends it to the HttpClient endpoint with the SDK
 * app key as the appkey query parameter; the response is ignored.
 */
package cn.bribenor.clicksdk.http;

import android.content.Context;

import cn.bribenor.clicksdk.SunriseClickSdk;
import cn.bribenor.clicksdk.message.CompositeMessage;

import java.io.IOException;

import org.json.JSONObject;

public class AppKeyRequest extends ApiRequest {

    public AppKeyRequest(Context context) {
        super(context, 0);
        this.requestType = 2;
    }

    @Override
    public void onResponse(JSONObject data) {
        // 无需处理响应
    }

    @Override
    public void buildPostData(Object... args) {
        try {
            // args[0] must be a CompositeMessage; a missing argument, a wrong type or an encoding
            // error is only printed and leaves postData as it was.
            postData=((CompositeMessage)args[0]).toBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl() {
        return HttpClient.ENDPOINT_URL+"?appkey="+SunriseClickSdk.getAppkey();
    }

}
