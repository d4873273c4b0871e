package cn.bribenor.clicksdk.http;

/**
 * onFailure receives an exception message, which may be null, not a response body.
 */
public interface HttpCallback {
    
    public void onSuccess(String responseStr);
    public void onFailure(String responseStr);
    public void onHttpError(int errorCode,String message);
}
