package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ktgame.sj.bean.SJUserExtraData;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.common.HeartbeatSocket;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.standin.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The heartbeat socket's reports as the player plays, and the host's lifecycle reaching it. */
public class HeartbeatTest extends PlatformTestBase {

    @Test
    public void statusFollowsThePlayer() throws Exception {
        PlatformServer.Account account = startLoggedIn();
        waitForStatus(3);
        game.user.logout();
        waitForStatus(2);

        // Android pauses the game under the SDK's screen and resumes it when the screen closes;
        // the game then submits its role at once, while the socket is still connecting.
        ActivityController<WMAutoLoginActivity> autoLogin = openAutoLoginOverTheGame();
        waitForStatus(0);
        // The auto-login screen logs in once three seconds have passed, which moves the status to
        // 3.
        idleFor(3000);
        waitForStatus(3);
        autoLogin.pause();
        gameController.resume();
        game.user.submitExtraData(new SJUserExtraData(2, "s1", "一区", "r1", "勇者", 1));
        waitForStatus(4);

        String uid = account.uid;
        // Counted before waiting so that the beat checked below is one sent after the role was
        // submitted, not an earlier one.
        int beats = server.socket.events("heartbeatmonitor").size();
        // waitForEvent counts from 1, so beats + 1 is the first beat after this point.
        JSONObject beat = json(waitForEvent("heartbeatmonitor", beats + 1));
        assertEquals(uid, beat.getString("uid"));
        assertEquals("example-app-key", beat.getString("appkey"));
        // Heartbeats carry no status field; status travels only in the separate "status" events.
        assertFalse(beat.has("status"));
        // The token is the MD5 of uid, app key, salt and the beat's own mid, joined in that order,
        // so changing the order changes the token.
        assertEquals(PlatformUtils.getMD5(uid + "example-app-key" + "YOUR_TOKEN_SALT" + beat.getString("mid")),
                beat.getString("token"));

        // the player logs out and, instead of the auto login, changes account on the login screen
        game.user.logout();
        waitForStatus(2);
        autoLogin = openAutoLoginOverTheGame();
        waitForStatus(0);
        click(autoLogin.get(), "changeAccount");
        ActivityController<WMLoginActivity> login = nextStartedController(WMLoginActivity.class);
        autoLogin.pause();
        login.setup();
        waitForStatus(1);

        List<String> sequence = new ArrayList<>();
        // Equal reports in a row are collapsed, so repeated reports of one state don't change the
        // compared sequence.
        for (JSONObject status : statuses()) {
            String entry = status.getInt("status") + " " + status.getString("uid");
            if (sequence.isEmpty() || !sequence.get(sequence.size() - 1).equals(entry)) {
                sequence.add(entry);
            }
        }
        // After each logout the uid is reported as 0, and status 4 appears only once the role has
        // been submitted.
        assertEquals("[0 0, 3 " + uid + ", 2 0, 0 0, 3 " + uid + ", 4 " + uid + ", 2 0, 0 0, 1 0]", sequence.toString());
    }

    @Test
    public void hostLifecycleReachesTheSocket() throws Exception {
        startLoggedIn();
        gameController.pause();
        waitForEvent("disconnect", 1);
        // Counted after the disconnect, so the resume has to send a new status report.
        int statuses = server.socket.events("status").size();
        gameController.resume();
        waitForEvent("status", statuses + 1);

        // Destroying the game disconnects the socket as well.
        gameController.pause().stop().destroy();
        waitForEvent("disconnect", 2);

        // the same socket connects again after a disconnect
        HeartbeatSocket socket = HeartbeatSocket.getInstance();
        statuses = server.socket.events("status").size();
        socket.connect();
        waitForEvent("status", statuses + 1);
        socket.disconnect();
        waitForEvent("disconnect", 3);
        socket.connect();
        waitForEvent("status", statuses + 2);
    }

    /** Asks the host's login and starts the auto-login screen as Android does, pausing the game under it. */
    private ActivityController<WMAutoLoginActivity> openAutoLoginOverTheGame() {
        game.user.login();
        ActivityController<WMAutoLoginActivity> autoLogin = nextStartedController(WMAutoLoginActivity.class);
        // The game is paused after the screen starts and before its setup, as Android pauses the
        // activity underneath.
        gameController.pause();
        return autoLogin.setup();
    }

    private List<JSONObject> statuses() throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String event : server.socket.events("status")) {
            found.add(json(event));
        }
        return found;
    }

    private static JSONObject json(String event) throws Exception {
        // Recorded events are the event name, a space, then JSON; everything after the first space
        // is parsed.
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
        // count starts at 1, so the event returned is the count-th one received.
        return server.socket.events(name).get(count - 1);
    }
}
