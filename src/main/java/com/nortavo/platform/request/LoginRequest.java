package com.nortavo.platform.request;

/**
 * 登录请求类
 *
 */
final public class LoginRequest extends UserLoginRequest {

}
