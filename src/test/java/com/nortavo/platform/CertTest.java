/*
 * Drives the SDK end to end under Robolectric against the PlatformServer that PlatformTestBase
 * provides. Each test sets the server's config, antiAddiction or realNameForPay before
 * startLoggedIn, then checks the requests the server recorded, the activities started, and the
 * toasts and dialogs shown. The clock is advanced with idleFor, which lets the anti-addiction
 * timers fire, and waitFor blocks until a condition holds. The last two tests call PlatformUtils,
 * IdCardValidator and AntiAddictionHelper directly, and the helpers at the end share the pay and
 * certification steps between tests.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.ktgame.sj.bean.SJPayParams;
import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.nortavo.platform.common.IdCardValidator;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.listener.WMIDCardReceiver;
import com.nortavo.platform.utils.AntiAddictionHelper;
import com.nortavo.platform.utils.CacheHelper;
import com.nortavo.platform.views.LoadingDialog;
import com.nortavo.standin.PlatformServer;
import com.sj.sdk.NortaVoSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Real-name certification (ID card, before pay, timed check) and the anti-addiction limits. */
public class CertTest extends PlatformTestBase {
    /**
     * A valid 18-character number ending in X; namesAndIdCardNumbers also checks that its
     * lower-case x form passes.
     */
    private static final String ID_CARD = "11010519491231002X";

    @Test
    public void timedCheckAfterLoginOpensCertification() throws Exception {
        // certLoginCheck 1 turns the timed check on, certLoginDelayTime 30 is in seconds (the
        // alarm is expected 30000 ms after login), and certLoginClosable 0 makes the close button
        // hidden.
        server.config.put("certLoginCheck", 1);
        server.config.put("certLoginDelayTime", 30);
        server.config.put("certLoginClosable", 0);
        // Read before login, so the alarm's trigger time can be bounded from both sides.
        long loginTime = SystemClock.elapsedRealtime();
        startLoggedIn();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger must fall between loginTime + 30 s and now + 30 s, that is 30 s after some
        // moment during startLoggedIn.
        assertTrue(alarm.triggerAtTime >= loginTime + 30000 && alarm.triggerAtTime <= SystemClock.elapsedRealtime() + 30000);
        // the system delivers the alarm to the receiver the manifest declares
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WMIDCardReceiver.class.getName(), broadcast.getComponent().getClassName());
        // getReceiverInfo throws NameNotFoundException when the manifest doesn't declare the
        // receiver, so this line checks the declaration.
        RuntimeEnvironment.getApplication().getPackageManager().getReceiverInfo(broadcast.getComponent(), 0);
        // Delivers the saved intent to the receiver directly, as the alarm would.
        new WMIDCardReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        // The receiver asks the server before the certification screen opens.
        waitForRequest("/checkIdcardUrl");
        WMCertActivity cert = nextStarted(WMCertActivity.class);
        // The timed check and the anti-addiction limit both open certification with src 0; the pay
        // paths below open it with 1.
        assertEquals(0, cert.getIntent().getIntExtra("src", -1));
        assertEquals(View.GONE, view(cert, "wm_idcard_close").getVisibility());
        assertEquals("实名认证", text(cert, "wm_idcard_title"));
    }

    @Test
    public void visitorOutOfTimeCertifiesByIdCardAndAntiAddictionRestarts() throws Exception {
        // day 1 with totalTime 60 allows one minute, which idleFor(60000) below uses up.
        server.antiAddiction.put("day", 1);
        server.antiAddiction.put("totalTime", 60);
        PlatformServer.Account account = startLoggedIn();
        // Without this wait the clock could run before the count has started.
        waitForAntiAddiction(account);
        idleFor(60000);
        WMCertActivity cert = nextStarted(WMCertActivity.class);
        assertEquals(0, cert.getIntent().getIntExtra("src", -1));
        type(cert, "wm_realname", "张三");
        // Differs from ID_CARD only in the last character and fails validation, so no bind request
        // goes out and only the toast appears.
        type(cert, "wm_idcard", "110105194912310021");
        click(cert, "wm_commit");
        assertTrue(server.requests("/bindIdcardUrl").isEmpty());
        assertEquals("请输入有效的身份证号", ShadowToast.getTextOfLatestToast());

        certify(cert);
        PlatformServer.Request bind = server.requests("/bindIdcardUrl").get(0);
        assertEquals("张三", bind.params.get("name"));
        assertEquals(account.uid, bind.params.get("uid"));
        // The server stored the number the client sent.
        assertEquals(ID_CARD, account.idcard);
        assertEquals("身份证验证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(cert.isFinishing());
        // A successful certification asks for the anti-addiction limits again, which is the second
        // request.
        waitFor("anti-addiction asked again", () -> server.requests("/antiAddictionUrl").size() == 2);
    }

    @Test
    public void payNeedingRealNameIsRetriedAfterCertification() throws Exception {
        // Makes the server refuse pays until the account is certified.
        server.realNameForPay = true;
        startLoggedIn();
        WMCertActivity cert = payUntilCertification();
        // Unlike the timed login check, the certification opened from a pay can be closed.
        assertEquals(View.VISIBLE, view(cert, "wm_idcard_close").getVisibility());

        certify(cert);
        // Certifying repeats the refused pay, so payControlUrl is asked a second time and the pay
        // screen opens.
        waitFor("the pay retried", () -> server.requests("/payControlUrl").size() == 2);
        nextStarted(WMPayActivity.class);
    }

    @Test
    public void cancelledPayCertificationFailsThePayAndIsNotRunAgain() throws Exception {
        server.realNameForPay = true;
        startLoggedIn();
        WMCertActivity cert = payUntilCertification();
        // Closing the screen finishes it and sends the host a single pay failure.
        view(cert, "wm_idcard_close").performClick();
        assertTrue(cert.isFinishing());
        assertEquals("onPayResult 13 onPayFail", waitForHost("onPayResult"));

        // a later certification, as the timed check opens it, leaves that pay alone
        Intent later = new Intent(RuntimeEnvironment.getApplication(), WMCertActivity.class).putExtra("src", 0);
        certify(Robolectric.buildActivity(WMCertActivity.class, later).setup().get());
        waitFor("anti-addiction after the certification", () -> server.requests("/antiAddictionUrl").size() == 2);
        // One pay control request and one host result: the cancelled pay was not retried.
        assertEquals(1, server.requests("/payControlUrl").size());
        assertEquals(1, hostResults("onPayResult").size());
    }

    @Test
    public void payScreenSendsUnverifiedUserToCertificationAtTheLimit() throws Exception {
        // With certPayCheck on and a limit of 6, a 6-yuan pay from an unverified user opens the
        // pay screen and then certification.
        server.config.put("certPayCheck", 1);
        server.config.put("certPayLimitMoney", 6);
        startLoggedIn();
        NortaVoSDK.getInstance().pay(new SJPayParams(6, "元宝", "1", "order1", "60元宝"), game);
        nextStarted(WMPayActivity.class);
        WMCertActivity cert = nextStarted(WMCertActivity.class);
        // src 1 marks an entry from the pay.
        assertEquals(1, cert.getIntent().getIntExtra("src", -1));
    }

    @Test
    public void antiAddictionEndsPlayWhenTheTimeIsUsedUp() throws Exception {
        server.antiAddiction.put("day", 1);
        server.antiAddiction.put("totalTime", 120);
        // Two minutes allowed in one day, as the dialog text below spells out.
        server.antiAddiction.put("usertype", 0);
        waitForAntiAddiction(startLoggedIn());
        // Half the allowance has passed: no alert yet.
        idleFor(60000);
        assertFalse(limitAlertShown());
        idleFor(60000);
        // Any showing LoadingDialog counts here; the next line checks that its message is the
        // limit text.
        assertTrue(limitAlertShown());
        assertEquals("您的当前账号在1天内，只能玩2分钟的游戏，请注意休息", text(ShadowDialog.getLatestDialog(), "tv_message_popupwindow_info"));
    }

    @Test
    public void logoutStopsAntiAddiction() throws Exception {
        server.antiAddiction.put("day", 1);
        server.antiAddiction.put("totalTime", 60);
        waitForAntiAddiction(startLoggedIn());
        // Logout must cancel the count, so two minutes later nothing has been started.
        game.user.logout();
        idleFor(120000);
        // null means no certification screen or other activity was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void destroyStopsAntiAddiction() throws Exception {
        server.antiAddiction.put("day", 1);
        server.antiAddiction.put("totalTime", 60);
        waitForAntiAddiction(startLoggedIn());
        // Destroying the game activity stops the count as well.
        gameController.pause().stop().destroy();
        idleFor(120000);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void namesAndIdCardNumbers() {
        // Names of two to five Chinese characters pass; one or six characters, or Latin letters,
        // fail.
        assertTrue(PlatformUtils.isChineseName("张三"));
        assertTrue(PlatformUtils.isChineseName("欧阳娜娜娜"));
        assertFalse(PlatformUtils.isChineseName("张"));
        assertFalse(PlatformUtils.isChineseName("欧阳娜娜娜娜"));
        assertFalse(PlatformUtils.isChineseName("Zhang San"));
        // 18 characters with a valid check character pass, with X in either case; a wrong last
        // character, 17 or 19 characters, or an X inside the number fail.
        assertTrue(IdCardValidator.validate(ID_CARD));
        assertTrue(IdCardValidator.validate("11010519491231002x"));
        assertTrue(IdCardValidator.validate("440308200001010012"));
        assertFalse(IdCardValidator.validate("440308200001010013"));
        assertFalse(IdCardValidator.validate("110105194912310021"));
        assertFalse(IdCardValidator.validate("44030820000101001"));
        assertFalse(IdCardValidator.validate("4403082000010100120"));
        assertFalse(IdCardValidator.validate("4403082000010X0012"));
    }

    @Test
    public void startLimitBranches() {
        AntiAddictionHelper helper = AntiAddictionHelper.getInstance(RuntimeEnvironment.getApplication());
        final List<String> limits = new ArrayList<>();
        // Records each limit as "type message", so each case below checks one string and removes
        // it.
        AntiAddictionHelper.AntiAddictionLimitListener listener = (type, msg) -> limits.add(type + " " + msg);

        // With the fourth argument 0, the limit fires at once with type 1 and the time-slot
        // message.
        helper.startLimit("u1", 0, 1, 0, 600, listener);
        assertEquals("1 您在当前时间段内不能继续玩游戏了，请好好休息！", limits.remove(0));

        // A day of -1 or a total time of -1 starts no count, so twenty minutes pass without a
        // limit.
        helper.startLimit("u1", 1, -1, 1, 600, listener);
        helper.startLimit("u1", 1, 1, 1, -1, listener);
        idleFor(1200000);
        assertTrue(limits.isEmpty());

        // a visitor never certified on this device counts time; one certified within the window must certify again
        helper.startLimit("u2", 1, 1, 1, 600, listener);
        assertTrue(limits.isEmpty());
        helper.saveVisitorDay();
        // After saveVisitorDay the same call reports type 2 at once instead of counting.
        helper.startLimit("u2", 1, 1, 1, 600, listener);
        assertEquals("2 根据国家有关规定！您需要实名认证之后才可继续游戏！", limits.remove(0));

        // the used-up time is kept: the next start (as after a restart) limits at once
        helper.startLimit("u3", 0, 2, 1, 60, listener);
        // 60 s used up within 2 days gives type 1, with the seconds shown as 1 minute.
        idleFor(60000);
        assertEquals("1 您的当前账号在2天内，只能玩1分钟的游戏，请注意休息", limits.remove(0));
        // Clearing the singleton makes getInstance build a new helper, as after a restart; the
        // limit still fires at once because the used time was saved.
        setStatic(AntiAddictionHelper.class, "instance", null);
        AntiAddictionHelper.getInstance(RuntimeEnvironment.getApplication()).startLimit("u3", 0, 2, 1, 60, listener);
        assertEquals("1 您的当前账号在2天内，只能玩1分钟的游戏，请注意休息", limits.remove(0));
        // The limit reported at start does not fire again over the next two minutes.
        idleFor(120000);
        assertTrue(limits.isEmpty());

        // a start with no limits ends the count still running for the user before
        AntiAddictionHelper.getInstance(RuntimeEnvironment.getApplication()).startLimit("u4", 0, 1, 1, 60, listener);
        // u5's start with day -1 ends u4's running count, so u4's 60 s pass with no limit.
        AntiAddictionHelper.getInstance(RuntimeEnvironment.getApplication()).startLimit("u5", 0, -1, 1, 600, listener);
        idleFor(120000);
        assertTrue(limits.isEmpty());
    }

    /** Pays 6 yuan, which the server refuses with 1208; confirms the alert and returns the certification screen. */
    private WMCertActivity payUntilCertification() {
        NortaVoSDK.getInstance().pay(new SJPayParams(6, "元宝", "1", "order1", "60元宝"), game);
        // Waiting for a showing LoadingDialog means the server's refusal has arrived and the alert
        // is up.
        waitFor("the real-name alert", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("根据国家规定，充值前需完成实名认证", text(alert, "tv_message_popupwindow_info"));
        click(alert, "tv_message_popupwindow_ok");
        WMCertActivity cert = nextStarted(WMCertActivity.class);
        // The certification opened from a pay gets src 1.
        assertEquals(1, cert.getIntent().getIntExtra("src", -1));
        return cert;
    }

    /** Waits until the anti-addiction count has started for the account. */
    private static void waitForAntiAddiction(PlatformServer.Account account) {
        CacheHelper cache = CacheHelper.open(RuntimeEnvironment.getApplication(), "anti-addiction");
        // The count has started once the helper has written an entry for the uid in the
        // "anti-addiction" cache folder.
        waitFor("the anti-addiction count", () -> cache.get(account.uid) != null);
    }

    /** Enters a valid name and ID card, commits and waits for the server's answer. */
    private void certify(WMCertActivity cert) {
        // Counts the binds so far, so the wait below is met only by the request this commit sends.
        int binds = server.requests("/bindIdcardUrl").size();
        type(cert, "wm_realname", "张三");
        type(cert, "wm_idcard", ID_CARD);
        view(cert, "wm_commit").performClick();
        waitFor("the ID card bound", () -> server.requests("/bindIdcardUrl").size() > binds && cert.isFinishing());
    }

    private static boolean limitAlertShown() {
        // Scans every shown dialog, not only the latest, for a LoadingDialog that is still
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
