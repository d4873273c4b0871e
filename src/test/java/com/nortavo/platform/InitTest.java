/*
 * Drives SDK initialization through the PlatformTestBase helpers, then checks what the test server
 * and the host recorded. Config is fetched from a first address with a fallback to a second one.
 * Success posts the activation statistic and reports to the host; failure on both addresses
 * reports a failure and shows an alert. The phone-state tests call login before answering the
 * permission prompt, then expect the auto-login screen only after the answer has let init finish.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.ServerConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends PlatformTestBase {

    @Test
    public void initReportsSuccessToTheHost() {
        startInitialized();
        // Exactly one request reaches the config path and one the activation path, and the host's
        // first recorded result must be the success report.
        assertEquals(1, server.requests("/config").size());
        assertEquals("onInitResult 1 onInitSuccess", host.results.get(0));
        assertEquals(1, server.requests("/apiUrl/stat/active").size());
    }

    @Test
    public void initFallsBackToTheSecondConfigAddress() {
        // The first address points at a path other than /config, so the single /config request
        // counted below can only have come through the fallback address.
        ServerConfig.baseUrl1 = server.base + "/down";
        startInitialized();
        assertEquals(1, server.requests("/down").size());
        assertEquals(1, server.requests("/config").size());
    }

    @Test
    public void initFailsWhenBothConfigAddressesFail() {
        ServerConfig.baseUrl1 = server.base + "/down";
        ServerConfig.baseUrl2 = server.base + "/down2";
        initSdk();
        startGame();
        // With both addresses diverted, the host gets the failure report, the alert shows the
        // sdkInitFailed string resource, and no activation is posted.
        assertEquals("onInitResult 2 onInitFail", waitForHost("onInitResult"));
        Dialog alert = ShadowDialog.getLatestDialog();
        String expected = game.getString(ResourceUtil.getStringId(game, "sdkInitFailed"));
        assertEquals(expected, text(alert, "tv_message_popupwindow_info"));
        assertTrue(server.requests("/apiUrl/stat/active").isEmpty());
    }

    @Test
    public void grantedPhoneStateAmendsActivationAndReleasesAHeldLogin() {
        initSdk();
        startGame();
        // Login is called before the permission is answered, so it is held until init completes.
        game.user.login();
        answerPhoneState(true, false);
        // A grant adds an /amendActiveUrl request before the held login opens the auto-login
        // screen.
        waitForRequest("/amendActiveUrl");
        waitForHost("onInitResult 1");
        nextStarted(WMAutoLoginActivity.class);
    }

    @Test
    public void deniedPhoneStateTellsWhyAndReleasesAHeldLogin() {
        initSdk();
        startGame();
        game.user.login();
        answerPhoneState(false, false);
        waitForHost("onInitResult 1");
        // The toast text is matched exactly as written here.
        assertEquals("手机状态权限被禁用，后续请在权限管理修改", ShadowToast.getTextOfLatestToast());
        nextStarted(WMAutoLoginActivity.class);
        assertTrue(server.requests("/amendActiveUrl").isEmpty());
    }

    @Test
    public void rationaleDialogAsksAgainOrGoesOn() {
        initSdk();
        startGame();
        game.user.login();
        answerPhoneState(false, true);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        // Kept so the check after clicking OK can show that a new permission request object was
        // made.
        Object firstRequest = shadowOf(game).getLastRequestedPermission();
        click(rationale, "tv_ok_trl");
        assertNotSame(firstRequest, shadowOf(game).getLastRequestedPermission());

        answerPhoneState(false, true);
        // A second denial with the rationale shown, cancelled this time, lets init finish and
        // releases the held login.
        click(ShadowDialog.getLatestDialog(), "tv_cancel_trl");
        waitForHost("onInitResult 1");
        nextStarted(WMAutoLoginActivity.class);
    }

    @Test
    public void loginWaitsForInit() {
        initSdk();
        startGame();
        game.user.login();
        idle();
        // the last screen started is still the permission prompt, not the login
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
    }
}
