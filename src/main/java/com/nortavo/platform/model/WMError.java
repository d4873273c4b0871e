/*
 * Carries an error code and a message. The static factories build the fixed errors with negative
 * codes: -1000x for network and parsing, and -2000x for login and payment.
 */
package com.nortavo.platform.model;

/**
 * An error given to the listeners: a code and the message shown to the user.
 */
public class WMError {
    public int code;
    public String message;

    public WMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Each call returns a new object, so a listener that changes code or message affects only its
     * own copy.
     */
    public static WMError getNetworkError() {
        return new WMError(-10001, "网络异常，请检查网络后重试");
    }

    public static WMError getRequestParseError() {
        return new WMError(-10002, "数据解析失败");
    }

    public static WMError getNotLoginError() {
        return new WMError(-20001, "请先登录");
    }

    public static WMError getPayInfoError() {
        return new WMError(-20002, "支付信息为空");
    }

    public static WMError getPayAutonymError() {
        return new WMError(-20003, "未完成实名认证");
    }

    public static WMError getPayCancelError() {
        return new WMError(-20004, "支付取消");
    }

    @Override
    public String toString() {
        // Gives both fields in one line, for log messages that concatenate the error.
        return "WMError{code=" + code + ", message='" + message + "'}";
    }
}
