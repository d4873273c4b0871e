package com.ktgame.sj.callinterfaceimpl;

import com.ktgame.sj.bean.SJUserExtraData;

/**
 * Stand-in for the SJSDK host's user module base: a plug-in overrides what it supports.
 */
public class SJUserAdapter {
    public void login() {
    }

    public void logout() {
    }

    public void switchLogin() {
    }

    public void submitExtraData(SJUserExtraData data) {
    }

    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
