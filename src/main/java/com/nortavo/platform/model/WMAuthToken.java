/*
 * Plain holder for a user's authentication data: name, id, client, token and token time.
 */
package com.nortavo.platform.model;

/**
 * 认证信息
 */
public final class WMAuthToken {

    public String userName;
    public String userId;
    public String client;
    public String token;
    public String tokenTime;
}
