package cn.bribenor.clicksdk.http;

/**
 * onFailure receives the exception message, which may be null.
 */
public interface HttpCallback {
    
    public void onSuccess(String responseStr);
    public void onFailure(String errorMessage);
    public void onHttpError(int responseCode,String message);
}
