package com.ktgame.sj.callinterfaceimpl;

import android.os.Bundle;

/**
 * Stand-in for the SJSDK host's lifecycle callback: every method does nothing until a plug-in
 * overrides it.
 */
public class ActivityCallbackAdapter {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
