/*
 * A plain holder for the login answer's user fields, all public strings with getter and setter
 * pairs. PayCenter takes userId from SdkContext's current user for every order's uid and
 * signature.
 */
package com.nortavo.platform.model;

/**
 * The logged-in user, as the login answer gives it.
 */
public class WMUser {
    /**
     * PayCenter calls SdkContext.getInstance().user.getUserId() with no null check, so a user must
     * be set before any pay starts.
     */
    public String userId;
    public String userName;
    public String client;
    public String tokenTime;
    public String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(String tokenTime) {
        this.tokenTime = tokenTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
