package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.ktgame.sj.platform.SJSDK;
import com.sj.sdk.NortaVoUser;

/**
 * The game's activity, as the SJSDK host runs it: it builds the plug-in's user module and forwards
 * its lifecycle and permission results to the host.
 */
public class GameActivity extends Activity {
    /**
     * GameSession reaches the plug-in's user module through this field as game.user.
     */
    public NortaVoUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the host's onCreate, so the module already exists when the host's lifecycle
        // starts.
        user = new NortaVoUser(this);
        SJSDK.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SJSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SJSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SJSDK.getInstance().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // HostDriver.answerPhoneState delivers its permission answer to this activity; forwarding
        // it here is how the host sees the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SJSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
