package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ktgame.sj.bean.SJUserExtraData;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.views.floatball.FloatBallLayout;
import com.nortavo.standin.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The heartbeat socket's reports as the player plays, and the host's lifecycle reaching the platform. */
public class HeartbeatTest extends PlatformTestBase {

    @Test
    public void statusFollowsThePlayer() throws Exception {
        PlatformServer.Account account = startLoggedIn();
        waitForStatus(3);
        game.user.logout();
        waitForStatus(2);

        // Android pauses the game under the SDK's screen and resumes it when the screen closes;
        // the game then submits its role at once, while the socket is still connecting.
        game.user.login();
        waitFor("the auto-login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        gameController.pause();
        ActivityController<WMAutoLoginActivity> autoLogin = Robolectric.buildActivity(WMAutoLoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitForStatus(0);
        idleFor(3000);
        waitForStatus(3);
        autoLogin.pause();
        gameController.resume();
        game.user.submitExtraData(new SJUserExtraData(2, "s1", "一区", "r1", "勇者", 1));
        waitForStatus(4);

        List<String> sequence = new ArrayList<>();
        for (JSONObject status : statuses()) {
            String entry = status.getInt("status") + " " + status.getString("uid");
            if (sequence.isEmpty() || !sequence.get(sequence.size() - 1).equals(entry)) {
                sequence.add(entry);
            }
        }
        String uid = account.uid;
        assertEquals("[0 0, 3 " + uid + ", 2 0, 0 0, 3 " + uid + ", 4 " + uid + "]", sequence.toString());

        int beats = server.socket.events("heartbeatmonitor").size();
        JSONObject beat = json(waitForEvent("heartbeatmonitor", beats + 1));
        assertEquals(uid, beat.getString("uid"));
        assertEquals("example-app-key", beat.getString("appkey"));
        assertFalse(beat.has("status"));
        assertEquals(PlatformUtils.getMD5(uid + "example-app-key" + "YOUR_TOKEN_SALT" + beat.getString("mid")),
                beat.getString("token"));
    }

    @Test
    public void hostLifecycleReachesThePlatform() throws Exception {
        JSONObject limits = new JSONObject().put("usertype", 0).put("day", 1).put("switchs", 1).put("totalTime", 60);
        server.route("/antiAddictionUrl", (path, params) -> PlatformServer.ok("ok", limits));
        startLoggedIn();
        waitForRequest("/antiAddictionUrl");
        idle();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        assertEquals(1, balls(windows));

        gameController.pause();
        waitForEvent("disconnect", 1);
        int statuses = server.socket.events("status").size();
        gameController.resume();
        waitForEvent("status", statuses + 1);

        gameController.pause().stop().destroy();
        waitForEvent("disconnect", 2);
        assertEquals(0, balls(windows));
        // the anti-addiction timer would end the game after its 60 s
        idleFor(61000);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static int balls(ShadowWindowManagerImpl windows) {
        int balls = 0;
        for (View view : windows.getViews()) {
            balls += view instanceof FloatBallLayout ? 1 : 0;
        }
        return balls;
    }

    private List<JSONObject> statuses() throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String event : server.socket.events("status")) {
            found.add(json(event));
        }
        return found;
    }

    private static JSONObject json(String event) throws Exception {
        return new JSONObject(event.substring(event.indexOf(' ') + 1));
    }

    /** Waits until the last status the server received is status. */
    private void waitForStatus(int status) {
        waitFor("status " + status, () -> {
            List<JSONObject> found = statuses();
            return !found.isEmpty() && found.get(found.size() - 1).getInt("status") == status;
        });
    }

    private String waitForEvent(String name, int count) {
        waitFor(count + " " + name + " events", () -> server.socket.events(name).size() >= count);
        return server.socket.events(name).get(count - 1);
    }
}
