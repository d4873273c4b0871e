/*
 * Walks login and registration through the real auto-login and login activities, typing into their
 * fields and clicking their views by id. It then checks the host's recorded results, the requests
 * the test server received and the saved users. Accounts are created on the server first with
 * addAccount, and the returned Account objects reflect later server changes, such as a reset
 * password. Timed behavior, such as the auto-login delay and the SMS countdown, is driven with
 * idleFor, and asynchronous outcomes are awaited through waitFor and its variants. Private helpers
 * reach the login screen, the saved-accounts dropdown, the news popup and result alerts.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bytedance.applog.AppLog;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.activity.WMWebViewActivity;
import com.nortavo.platform.common.UserDatabase;
import com.nortavo.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Login and registration, from the host's calls through the real screens (logout: FloatTest's ball
 * test and HeartbeatTest's status sequence).
 */
public class LoginTest extends PlatformTestBase {
    /**
     * The application's shadow gives the latest popup window and the next started activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accountLoginShowsTheServersRefusalThenLogsIn() {
        // The null third argument leaves this account without a mobile number.
        PlatformServer.Account account = server.addAccount("player2", "secret2", null);
        WMLoginActivity login = openLoginScreen();
        click(login, "reg_type_choose_login");
        type(login, "login_account_et", "player2");
        type(login, "login_pwd_et", "wrong22");
        click(login, "login_commit");
        waitForToast("用户名或密码错误");
        // After the refusal the host still has a single entry, so a failed attempt reports nothing
        // to the host.
        assertEquals(1, host.results.size());

        type(login, "login_pwd_et", "secret2");
        click(login, "login_commit");
        // The success entry must name the account's uid, and the login screen finishes.
        assertTrue(waitForHost("onLoginResult 3").contains(account.uid));
        assertTrue(login.isFinishing());
        // A successful login is stored in UserDatabase as the first saved user.
        assertEquals("player2", UserDatabase.getInstance().queryAllUsers().get(0).userName);
        // each attempt is reported apart from its login request, so it may arrive after the login
        waitFor("both attempts reported", () -> server.requests("/statApiUrl/trylogin").size() == 2);
        assertEquals(account.uid, waitForRequest("/statApiUrl/login").get(0).params.get("uid"));
        // The login page view is reported as the statistic key activity_view_login, possibly after
        // the login itself, so the test waits for it.
        waitFor("the page statistic", () -> server.requests("/statisticsUrl").stream()
                .anyMatch(r -> "activity_view_login".equals(r.params.get("stat_key"))));
    }

    @Test
    public void savedAccountsDropdownSelectsAndDeletes() {
        PlatformServer.Account older = server.addAccount("older1", "secret1", null);
        PlatformServer.Account newer = server.addAccount("newer2", "secret2", null);
        WMLoginActivity login = openLoginScreen(older, newer);
        // With two saved accounts, the form starts with the later one given.
        assertEquals("newer2", text(login, "login_account_et"));

        ListView list = openDropdown(login);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the older account; selecting it fills both fields, with the password field
        // expected to read save followed by its uid.
        row(list, 1, "textview").performClick();
        idle();
        assertEquals("older1", text(login, "login_account_et"));
        assertEquals("save" + older.uid, text(login, "login_pwd_et"));

        // deleting the selected account fills in the other one, which then logs in by its token
        row(openDropdown(login), 1, "delete").performClick();
        idle();
        assertEquals(1, UserDatabase.getInstance().queryAllUsers().size());
        assertEquals("newer2", text(login, "login_account_et"));
        click(login, "login_commit");
        assertTrue(waitForHost("onLoginResult 3").contains(newer.uid));
        PlatformServer.Request request = waitForRequest("/authLoginUrl").get(0);
        // A saved account logs in by token through /authLoginUrl with tokenlogin=1, never through
        // the password endpoint /loginUrl.
        assertEquals("1", request.params.get("tokenlogin"));
        assertEquals(newer.token, request.params.get("token"));
        assertTrue(server.requests("/loginUrl").isEmpty());
    }

    @Test
    public void autoLoginWaitsThreeSeconds() {
        PlatformServer.Account account = server.addAccount("player1", "secret1", null);
        WMAutoLoginActivity auto = openAutoLogin(true, account);
        assertEquals("player1", text(auto, "accountShow"));
        // At 2900 ms nothing has been sent; the next 100 ms reaches the three-second mark and
        // fires the auto-login request with autologin=1.
        idleFor(2900);
        assertTrue(server.requests("/authLoginUrl").isEmpty());
        idleFor(100);
        assertEquals("1", waitForRequest("/authLoginUrl").get(0).params.get("autologin"));
        assertTrue(waitForHost("onLoginResult 3").contains(account.uid));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void changeAccountOpensTheLoginScreenInstead() {
        PlatformServer.Account account = server.addAccount("player1", "secret1", null);
        WMAutoLoginActivity auto = openAutoLogin(true, account);
        click(auto, "changeAccount");
        WMLoginActivity login = nextStarted(WMLoginActivity.class);
        // Change account opens the login form prefilled with the saved name.
        assertTrue(shown(login, "login_layout"));
        assertEquals("player1", text(login, "login_account_et"));
        // Even well past the three seconds no auto-login request fires, and the host still has
        // only its one earlier entry.
        idleFor(4000);
        assertTrue(server.requests("/authLoginUrl").isEmpty());
        assertEquals(1, host.results.size());
    }

    @Test
    public void aGameActivityCreatedAgainLogsInAnotherAccount() {
        startLoggedIn();
        // The first game activity is destroyed before a new one starts, so the second login runs
        // on a freshly created activity.
        gameController.pause().stop().destroy();
        PlatformServer.Account second = server.addAccount("player2", "secret2", null);
        startGame();
        game.user.login();
        click(nextStarted(WMAutoLoginActivity.class), "changeAccount");
        WMLoginActivity login = nextStarted(WMLoginActivity.class);
        type(login, "login_account_et", "player2");
        type(login, "login_pwd_et", "secret2");
        click(login, "login_commit");
        // Success is reported twice, and the second report must carry the second account's uid.
        waitFor("the second login", () -> hostResults("onLoginResult 3").size() == 2);
        assertTrue(hostResults("onLoginResult 3").get(1).contains(second.uid));
    }

    @Test
    public void oneTapRegistrationRegeneratesATakenNameAndLogsInOnOk() throws Exception {
        // The config flag is set and AppLog's recorded events are cleared, so the last assertion
        // sees only this test's register events.
        server.config.put("openToutiaoSdk", 1);
        AppLog.events.clear();
        WMLoginActivity login = openLoginScreen();
        assertTrue(shown(login, "reg_type_choose_layout"));
        String taken = text(login, "reg_account_et");
        // The prefilled generated name is registered on the server first, so the first one-tap
        // attempt is refused and a new name is generated.
        server.addAccount(taken, "123456", null);
        click(login, "reg_type_choose_account");
        waitForToast("\u8be5\u8d26\u6237\u5df2\u7ecf\u88ab\u6ce8\u518c\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u6ce8\u518c");
        String name = text(login, "reg_account_et");
        String password = text(login, "reg_account_pwd_et");
        assertNotEquals(taken, name);

        click(login, "reg_type_choose_account");
        // The dialog shows the new password, the server holds the same password, and the host
        // hears nothing until OK is clicked.
        Dialog result = waitForAlert();
        assertTrue(text(result, "tv_message_popupwindow_info").contains(password));
        assertEquals(password, server.findByName(name).password);
        assertEquals(1, host.results.size());
        view(result, "tv_message_popupwindow_ok").performClick();
        assertTrue(waitForHost("onLoginResult 3").contains(server.findByName(name).uid));
        assertTrue(login.isFinishing());
        // Both the refused and the accepted attempt are reported to /statApiUrl/tryreg.
        waitFor("both attempts reported", () -> server.requests("/statApiUrl/tryreg").size() == 2);
        assertEquals(name, waitForRequest("/statApiUrl/reg").get(0).params.get("username"));
        // the refused and the accepted registration, as the ad SDK is told
        assertEquals(Arrays.asList("register account false", "register account true"),
                AppLog.events.stream().filter(e -> e.startsWith("register")).collect(Collectors.toList()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registrationAsksForStorageAndSavesAScreenshotWhenRegFlagIsZero() throws Exception {
        // With sdkRegFlag 0, registering first asks for storage permission, request code 998, and
        // sends nothing to /regUrl until it is granted.
        server.config.put("sdkRegFlag", 0);
        WMLoginActivity login = openLoginScreen();
        click(login, "reg_type_choose_account");
        assertTrue(shown(login, "account_reg_layout"));
        click(login, "reg_account_commit");
        assertEquals(998, shadowOf(login).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.requests("/regUrl").isEmpty());

        // registered before the window's focus gives the screenshot its size: it takes the whole window
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String name = text(login, "reg_account_et");
        click(login, "reg_account_commit");
        Dialog result = waitForAlert();
        assertEquals("\u60a8\u521a\u6ce8\u518c\u7684\u8d26\u53f7\u4fe1\u606f\u5feb\u7167\u5df2\u7ecf\u4fdd\u5b58\u5728\u76f8\u518c",
                text(result, "tv_message_popupwindow_info"));
        String uid = server.findByName(name).uid;
        // The screenshot goes under external storage, in the folder named here, as the uid, an
        // underscore, the name and .png.
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "游戏注册快照"), uid + "_" + name + ".png").isFile());
        view(result, "tv_message_popupwindow_ok").performClick();
        assertTrue(waitForHost("onLoginResult 3").contains(uid));
    }

    @Test
    public void mobileRegistrationWithSmsCodeAndCountdown() {
        WMLoginActivity login = openLoginScreen();
        click(login, "reg_type_choose_mobile");
        type(login, "reg_mobile_et", "13800001111");
        click(login, "reg_mobile_get_code");
        waitFor("the code", () -> shown(login, "reg_mobile_get_code_time"));
        assertFalse(shown(login, "reg_mobile_get_code"));
        // The countdown starts at 120 s and drops to 119 s after 1000 ms; after another 120000 ms
        // it has run out and the get-code button is visible again.
        assertEquals("倒计时120s", text(login, "reg_mobile_get_code_time"));
        idleFor(1000);
        assertEquals("倒计时119s", text(login, "reg_mobile_get_code_time"));
        idleFor(120000);
        assertTrue(shown(login, "reg_mobile_get_code"));

        type(login, "reg_mobile_pwd_et", "mobile1");
        // The test server keeps the SMS code it issued for each number, so the test can type the
        // right one.
        type(login, "reg_mobile_code_et", server.smsCodes.get("13800001111"));
        click(login, "reg_mobile_commit");
        assertTrue(waitForHost("onLoginResult 3").contains(server.findByMobile("13800001111").uid));
        assertTrue(login.isFinishing());
        assertEquals("13800001111", waitForRequest("/statApiUrl/tryreg").get(0).params.get("username"));
    }

    @Test
    public void findPasswordThenLoginWithTheNewOne() {
        PlatformServer.Account account = server.addAccount("player3", "oldpass1", "13900002222");
        WMLoginActivity login = openLoginScreen();
        click(login, "reg_type_choose_login");
        click(login, "login_forgetpwd");
        type(login, "findpwd_mobile_et", "13900002222");
        click(login, "findpwd_get_code");
        waitFor("the code", () -> shown(login, "findpwd_get_code_time"));
        type(login, "findpwd_code_et", server.smsCodes.get("13900002222"));
        // The password is typed with spaces around it; the server ends up with newpass1, so the
        // form trims it before sending.
        type(login, "findpwd_pwd_et", " newpass1 ");
        click(login, "findpwd_commit");
        waitFor("the login form", () -> shown(login, "login_layout"));
        assertEquals("newpass1", account.password);

        type(login, "login_account_et", "player3");
        type(login, "login_pwd_et", "newpass1");
        click(login, "login_commit");
        assertTrue(waitForHost("onLoginResult 3").contains(account.uid));
    }

    @Test
    public void foLoginUsesItsOwnEndpoint() {
        PlatformServer.Account account = server.addAccount("player4", "secret4", null);
        WMLoginActivity login = openLoginScreen();
        click(login, "reg_type_choose_login");
        click(login, "login_fouserlogin_btn");
        assertTrue(shown(login, "fologin_layout"));
        type(login, "fologin_account_et", "player4");
        type(login, "fologin_pwd_et", "secret4");
        click(login, "fologin_commit");
        assertTrue(waitForHost("onLoginResult 3").contains(account.uid));
        // This form sends to /foLoginUrl with the typed username and never touches /loginUrl.
        assertEquals("player4", waitForRequest("/foLoginUrl").get(0).params.get("username"));
        assertTrue(server.requests("/loginUrl").isEmpty());
    }

    @Test
    public void newsBeforeLoginOpensTheLoginWhenClosed() throws Exception {
        // With sdkNewsPos 1 the news popup appears before login, loading the news URL with the app
        // key, and no activity starts until it is closed.
        server.config.put("sdkNewsPos", 1);
        startInitialized();
        game.user.login();
        idleFor(100);
        NewsPopup news = newsPopup();
        assertEquals(server.base + "/newsUrl/example-app-key", news.url);
        assertNull(shadowOf(app).peekNextStartedActivity());
        view(news.view, "btn_close").performClick();
        idle();
        assertFalse(news.popup.isShowing());
        nextStarted(WMAutoLoginActivity.class);
    }

    @Test
    public void newsAfterLogin() throws Exception {
        // With sdkNewsPos 0 the same news URL is shown once login has completed.
        server.config.put("sdkNewsPos", 0);
        startLoggedIn();
        idleFor(100);
        assertEquals(server.base + "/newsUrl/example-app-key", newsPopup().url);
    }

    @Test
    public void agreementOpensInAWebView() {
        WMLoginActivity login = openLoginScreen();
        click(login, "reg_type_choose_login");
        click(login, "login_accountreg_btn");
        click(login, "reg_account_agreement_detail");
        WMWebViewActivity page = nextStarted(WMWebViewActivity.class);
        // The agreement page loads this fixed address in the WebView screen.
        assertEquals("http://login.sdk.example/reg/agreement/", shadowOf((WebView) view(page, "webview")).getLastLoadedUrl());
    }

    @Test
    public void loginFormChecksItsFieldsBeforeAnyRequest() throws Exception {
        // The minimum is 8, so secret1 with 7 characters passes the format check and fails on
        // length in the last case.
        server.config.put("pwdMinLength", 8);
        WMLoginActivity login = openLoginScreen();
        click(login, "reg_type_choose_login");
        // Each row holds the account, the password and the toast expected, in the order the form
        // checks them: account empty, account format, password empty, password format, password
        // length.
        String[][] cases = {
                {"", "secret1", "\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a"},
                {"ab", "secret1", "\u7528\u6237\u540d\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165"},
                {"player1", "", "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a"},
                {"player1", "se-cret", "\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165"},
                {"player1", "secret1", "\u5bc6\u7801\u957f\u5ea6\u8fc7\u77ed"}};
        for (String[] c : cases) {
            type(login, "login_account_et", c[0]);
            type(login, "login_pwd_et", c[1]);
            click(login, "login_commit");
            waitForToast(c[2]);
        }
        // Every case stops in the form, so neither the login request nor its attempt statistic is
        // sent.
        assertTrue(server.requests("/loginUrl").isEmpty());
        assertTrue(server.requests("/statApiUrl/trylogin").isEmpty());
    }

    @Test
    public void mobileFormsCheckNumberCodeAndAgreement() {
        WMLoginActivity login = openLoginScreen();
        click(login, "reg_type_choose_mobile");
        click(login, "reg_mobile_get_code");
        waitForToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
        // This number is expected to fail the format check, after the empty check above.
        type(login, "reg_mobile_et", "2380000111");
        click(login, "reg_mobile_get_code");
        waitForToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
        type(login, "reg_mobile_et", "13800001111");
        type(login, "reg_mobile_pwd_et", "mobile1");
        click(login, "reg_mobile_commit");
        waitForToast("\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        type(login, "reg_mobile_code_et", "123456");
        // Clicking the agreement text turns the agreement off here and back on below, so the first
        // commit is refused for it.
        click(login, "reg_mobile_agreement_txt");
        click(login, "reg_mobile_commit");
        waitForToast("\u8bf7\u5148\u540c\u610f\u7528\u6237\u534f\u8bae");
        assertTrue(server.requests("/mobileCodeUrl").isEmpty());
        // No form error gets as far as the code or auth request.
        assertTrue(server.requests("/mobileAuthUrl").isEmpty());

        click(login, "reg_mobile_agreement_txt");
        click(login, "reg_mobile_commit");
        // 123456 was never issued, so the server refuses the code and the host still has only its
        // one entry.
        waitForToast("验证码错误");
        assertEquals(1, host.results.size());
    }

    /** The login screen the auto-login screen opens: the chooser without saved accounts, else the login form. */
    private WMLoginActivity openLoginScreen(PlatformServer.Account... saved) {
        openAutoLogin(false, saved);
        return nextStarted(WMLoginActivity.class);
    }

    private ListView openDropdown(WMLoginActivity login) {
        click(login, "login_arrow_btn");
        // The dropdown is the application's latest popup window, and its content view is the
        // ListView.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private static View row(ListView list, int position, String id) {
        // getView with a null convertView builds a fresh row, whose child view is then found by id
        // and clicked.
        return view(list.getAdapter().getView(position, null, list), id);
    }

    /** The news popup shown, its view and the address its WebView loads. */
    private static final class NewsPopup {
        PopupWindow popup;
        View view;
        String url;
    }

    private NewsPopup newsPopup() {
        NewsPopup news = new NewsPopup();
        news.popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(news.popup.isShowing());
        news.view = news.popup.getContentView();
        // The address is the last one the WebView inside the popup loaded.
        news.url = shadowOf((WebView) view(news.view, "wm_notice_webview")).getLastLoadedUrl();
        return news;
    }

    private Dialog waitForAlert() {
        // Requiring the OK view as well keeps the wait from returning an earlier or different
        // dialog that lacks it.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && view(ShadowDialog.getLatestDialog(), "tv_message_popupwindow_ok") != null);
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shown(Activity activity, String id) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both give false.
        return view(activity, id).getVisibility() == View.VISIBLE;
    }

}
