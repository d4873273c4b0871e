/*
 * Stand-in for Baidu's action SDK class com.baidu.mobads.action.ActionManager (a vendor AAR that no
 * registry serves). Only the members the bundled com.baidu.mobads.action.util helpers call, plus
 * init(Context), which records the context they read.
 */
package com.baidu.mobads.action;

import android.content.Context;

public class ActionManager {

    private static final ActionManager INSTANCE = new ActionManager();

    private Context context;

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
