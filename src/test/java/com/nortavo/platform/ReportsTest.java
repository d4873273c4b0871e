/*
 * Checks what the SDK reports outward: role data to the server and to the ad SDK classes, which
 * record their calls in static lists. It also checks that those SDKs start once the phone-state
 * permission has been answered, that statistics requests carry an MD5 token, and that a crash is
 * logged and uploaded on the next init. Each test starts with cleared event lists and reset
 * KuaiShouSdk statics, and ends with the click endpoint unset. packApk points the app at a zip
 * whose META-INF entry names GDTAction and GismSDK read their init values from, as the asserted
 * "init A C" and "init D E F" show.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.ktgame.sj.bean.SJUserExtraData;
import com.kwai.monitor.log.TurboAgent;
import com.nortavo.platform.common.KuaiShouSdk;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.standin.PlatformServer;
import com.qq.gdt.action.GDTAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.bribenor.clicksdk.http.HttpClient;

/** What the platform and the ad SDKs are told: role data, statistics, the crash log. */
public class ReportsTest extends PlatformTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearAdSdks() {
        TurboAgent.events.clear();
        GDTAction.actions.clear();
        AppLog.events.clear();
        GismSDK.events.clear();
        // These KuaiShouSdk statics live for the whole process, so each test starts from an empty
        // oaid with nothing ready or granted.
        setStatic(KuaiShouSdk.class, "oaid", "");
        setStatic(KuaiShouSdk.class, "oaidReady", false);
        setStatic(KuaiShouSdk.class, "permissionGranted", false);
    }

    @After
    public void clearClickEndpoint() {
        // ENDPOINT_URL is static; clearing it keeps later tests from posting clicks to this test's
        // server.
        HttpClient.ENDPOINT_URL = null;
    }

    @Test
    public void roleDataReachesThePlatformAndTheAdSdks() throws Exception {
        server.config.put("openKuaishouSdk", 1);
        packApk("META-INF/tengxun-A-B-C", "META-INF/uc-D-E-F");
        PlatformServer.Account account = startLoggedIn();
        // Three reports of type 3, 2 and 4 at levels 9, 1 and 5. Only the type 2 and type 4
        // reports, at levels 1 and 5, must reach /apiUrl/stat/role.
        game.user.submitExtraData(new SJUserExtraData(3, "s1", "一区", "r1", "勇者", 9));
        game.user.submitExtraData(new SJUserExtraData(2, "s1", "一区", "r1", "勇者", 1));
        game.user.submitExtraData(new SJUserExtraData(4, "s1", "一区", "r1", "勇者", 5));
        String role = "{roleid=r1, rolelevel=%d, rolename=勇者, sid=s1, sname=一区, uid=" + account.uid + "}";
        List<String> sent = new ArrayList<>();
        waitFor("the role reports", () -> {
            sent.clear();
            for (PlatformServer.Request request : server.requests("/apiUrl/stat/role")) {
                // A TreeMap sorts the params by key, so the string can be compared with the fixed
                // format above.
                sent.add(new TreeMap<>(request.params).toString());
            }
            return sent.containsAll(Arrays.asList(String.format(role, 1), String.format(role, 5)));
        });
        // Exactly two reports, so the type 3 report must not have been sent.
        assertEquals(2, sent.size());
        assertTrue(TurboAgent.events.toString(), TurboAgent.events.containsAll(Arrays.asList("onGameCreateRole 勇者", "onGameUpgradeRole 5")));
        assertTrue(GDTAction.actions.toString(), GDTAction.actions.containsAll(Arrays.asList("onCreateRole 勇者", "onUpdateLevel 5")));
        assertTrue(GismSDK.events.toString(), GismSDK.events.containsAll(Arrays.asList("role", "upgrade level=5")));
    }

    @Test
    public void adSdksStartOnThePhoneStateOutcome() throws Exception {
        server.config.put("openKuaishouSdk", 1).put("openToutiaoSdk", 1).put("openZhaoxiaSdk", 1);
        packApk("META-INF/tengxun-A-B-C", "META-INF/uc-D-E-F");
        HttpClient.ENDPOINT_URL = server.base + "/clickEndpoint";
        // Kuaishou's init must carry this ANDROID_ID, as the events below show.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        initSdk();
        startGame();
        waitFor("the phone-state request", () -> shadowOf(game).getLastRequestedPermission() != null);
        // Before the permission is answered, only the SDKs set up from the APK entries have
        // started.
        assertEquals("[init A C]", GDTAction.actions.toString());
        assertEquals("[init D E F]", GismSDK.events.toString());
        assertTrue(TurboAgent.events.isEmpty());
        assertTrue(AppLog.events.isEmpty());

        // Even a denial starts the remaining SDKs, after a toast.
        answerPhoneState(false, false);
        assertEquals("手机状态权限被禁用，后续请在权限管理修改", ShadowToast.getTextOfLatestToast());
        assertEquals("[init ks-app a1b2c3d4, onAppActive, onNextDayStay, onWeekStay]", TurboAgent.events.toString());
        assertEquals("[init A C, START_APP]", GDTAction.actions.toString());
        assertEquals("[init tt-app tt-channel]", AppLog.events.toString());
        assertEquals("[init D E F, launch]", GismSDK.events.toString());

        // Pausing the game sends a click report with appkey "click-app" whose body mentions pause,
        // and Kuaishou's page-pause event.
        gameController.pause();
        PlatformServer.Request click = waitForRequest("/clickEndpoint").get(0);
        assertEquals("click-app", click.params.get("appkey"));
        assertTrue(new String(click.body, StandardCharsets.UTF_8).contains("pause"));
        assertEquals("onPagePause GameActivity", TurboAgent.events.get(TurboAgent.events.size() - 1));
    }

    @Test
    public void kuaishouStartsWithAnEmptyOaidWhenThePhoneStateIsHeld() throws Exception {
        server.config.put("openKuaishouSdk", 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // With the permission already granted, no request is made, so init proceeds at once with
        // the empty ANDROID_ID; that is why the init entry ends in a blank.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initSdk();
        startGame();
        waitForHost("onInitResult 1");
        idle();
        assertEquals("[init ks-app , onAppActive, onNextDayStay, onWeekStay]", TurboAgent.events.toString());
    }

    @Test
    public void statisticsAreSigned() throws Exception {
        PlatformServer.Account account = startLoggedIn();
        // The try-login report carries only the username; the login report adds the uid.
        assertEquals("{username=player1}", waitForRequest("/statApiUrl/trylogin").get(0).params.toString());
        assertEquals("{uid=" + account.uid + ", username=player1}",
                new TreeMap<>(waitForRequest("/statApiUrl/login").get(0).params).toString());

        // as the login screen reports each of its pages
        new StatisticsReporter("WMLoginActivity").trackEvent("activity_view_login");
        Map<String, String> stat = new TreeMap<>(waitForRequest("/statisticsUrl").get(0).params);
        // The token is taken out so the check can rebuild the signed string from the remaining
        // params.
        String token = stat.remove("appToken");
        assertEquals("sdk", stat.get("channel1"));
        assertEquals("WMLoginActivity", stat.get("channel2"));
        assertEquals("activity_view_login", stat.get("stat_key"));
        assertEquals("Android", stat.get("appClient"));
        // appTime is in seconds and must be within 60 s of now.
        assertTrue(Math.abs(Long.parseLong(stat.get("appTime")) - System.currentTimeMillis() / 1000) < 60);
        StringBuilder signed = new StringBuilder();
        // Sorted keys, each written as key=value&, including a trailing &; then the salt is added.
        // For {a=1, b=2} the string is "a=1&b=2&" followed by the salt, and its MD5 must equal
        // appToken.
        for (Map.Entry<String, String> entry : stat.entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        assertEquals(PlatformUtils.getMD5(signed + "YOUR_SIGN_SALT"), token);
    }

    @Test
    public void crashIsLoggedAndUploadedOnTheNextStart() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler sits under the one initSdk installs, so the test can see the crash
        // handed on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            initSdk();
            RuntimeException crash = new IllegalStateException("游戏崩溃");
            Thread player = new Thread(() -> {
                throw crash;
            });
            player.start();
            player.join();
            // The SDK's handler writes the crash to wm_error.log and still passes the exception on
            // exactly once.
            assertEquals(Arrays.asList(crash), handedOn);
            File log = new File(app.getFilesDir(), "wm_error.log");
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                    .contains("IllegalStateException: 游戏崩溃"));

            // The second init uploads the log's text and deletes the file.
            initSdk();
            String uploaded = waitForRequest("/errorLogUrl").get(0).params.get("content");
            assertTrue(uploaded.startsWith("java.lang.IllegalStateException: 游戏崩溃"));
            assertFalse(log.exists());
        } finally {
            // Puts back the process handler, so the recording handler doesn't outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** Makes the app's APK a zip holding the given entries, as the packer names them. */
    private void packApk(String... entries) throws Exception {
        // Entries are written empty; only their names matter. Pointing sourceDir at the zip makes
        // the SDK read it as the app's APK.
        File apk = new File(app.getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
    }
}
