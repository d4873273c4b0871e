/*
 * Robolectric tests of the float ball and the screens its main panel opens, run after
 * startLoggedIn against PlatformServer. The ball's view and window params are read from
 * FloatBallManager's private fields by reflection, and touches are sent as raw MotionEvents, so
 * the tests depend on those field names. Panel tests tap the ball, wait for the menu adapter, and
 * reach a screen by clicking the menu item whose activity name equals the screen's class name.
 * Server-side state (accounts, mail, gifts, menu rows, SMS codes) is set on server before the
 * screens load it. Form tests check toasts and the requests the server recorded.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortavo.platform.activity.Float.WMFloatEmailActivity;
import com.nortavo.platform.activity.Float.WMFloatGiftActivity;
import com.nortavo.platform.activity.Float.WMFloatKeFuActivity;
import com.nortavo.platform.activity.Float.WMFloatMainActivity;
import com.nortavo.platform.activity.Float.WMFloatMobileBindActivity;
import com.nortavo.platform.activity.Float.WMFloatMobileRebindActivity;
import com.nortavo.platform.activity.Float.WMFloatMoneyActivity;
import com.nortavo.platform.activity.Float.WMFloatPassportActivity;
import com.nortavo.platform.activity.Float.WMFloatWebViewActivity;
import com.nortavo.platform.activity.Float.WMFloatWebViewNewActivity;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.model.ActivityItem;
import com.nortavo.platform.views.floatball.FloatBallManager;
import com.nortavo.platform.views.floatball.FloatPositionHelper;
import com.nortavo.standin.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The float ball, its main panel and the account screens its menu opens. */
public class FloatTest extends PlatformTestBase {
    /**
     * Used as the bound number and as the key for SMS codes; screens show it masked as
     * 138*****000.
     */
    private static final String MOBILE = "13800138000";

    // ---- the ball ----

    @Test
    public void ballShowsAtItsSavedPlaceAndShrinksAfterThreeSeconds() {
        // Saved before login, so the ball first shows on the right at y 300.
        FloatPositionHelper saved = new FloatPositionHelper(RuntimeEnvironment.getApplication());
        saved.setOnRightSide(true);
        saved.setSavedY(300);
        startLoggedIn();
        ViewGroup ball = ball();
        assertEquals(View.VISIBLE, ball.getVisibility());
        // On the right side x equals screenEdge(), the smaller screen dimension.
        assertEquals(screenEdge(), ballParams().x);
        assertEquals(300, ballParams().y);
        assertEquals(1.0f, ball.getAlpha(), 0);

        // Waits for the manager's state field to turn 1, then gives the shrink 300 ms to reach
        // alpha 0.4.
        waitFor("the shrink", () -> (Integer) getField(ball, "state") == 1);
        idleFor(300);
        assertEquals(0.4f, ball.getAlpha(), 0.001);
        View icon = ball.getChildAt(0);
        // Shrunk, the icon is moved by half its measured width.
        assertEquals(icon.getMeasuredWidth() / 2, icon.getTranslationX(), 0.001);
        // Guards the translation check above against passing with a zero width.
        assertTrue(icon.getMeasuredWidth() > 0);
    }

    @Test
    public void draggedBallSnapsToTheNearerEdgeAndKeepsItsPlace() {
        startLoggedIn();
        ViewGroup ball = ball();
        int edge = screenEdge();
        // Released 10 px right of the middle snaps to the right edge; 10 px left snaps to 0.
        drag(ball, edge / 2 + 10, 250);
        assertEquals(edge, ballParams().x);
        drag(ball, edge / 2 - 10, 180);
        assertEquals(0, ballParams().x);
        // A drop 40 px short of the right edge also stays on the right.
        drag(ball, edge - 40, 120);
        assertEquals(edge, ballParams().x);

        // Destroying and showing again rebuilds the ball from the saved place: the same edge and
        // the last drop's y.
        FloatBallManager.getInstance(game).destroy();
        WMPlatform.getInstance().showFloatPanel();
        idle();
        assertEquals(edge, ballParams().x);
        // y is the drop point minus the 10 px the drag started inside the ball: 120 - 10 = 110.
        assertEquals(120 - 10, ballParams().y);
    }

    @Test
    public void tapOnTheBallOpensTheMainPanelOnce() {
        startLoggedIn();
        // Two taps in a row; the second must not start a second panel.
        tap(ball());
        tap(ball());
        nextStarted(WMFloatMainActivity.class);
        // getNextStartedActivity removes what it returns, so null here means no second start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mailDotFollowsTheServer() throws Exception {
        PlatformServer.Account account = startLoggedIn();
        ViewGroup ball = ball();
        View innerDot = ball.getChildAt(1);
        // At login the ball asks the server for new mail; with none, the inner dot stays hidden.
        waitForRequest("/userNewEmailCheckUrl/" + SdkContext.getInstance().appKey);
        idle();
        assertEquals(View.GONE, innerDot.getVisibility());

        JSONObject mail = server.floatApi.addMail(account, "欢迎", "欢迎来到游戏");
        // showFloatPanel asks again, so the new unread mail shows the inner dot (child 1) and
        // leaves child 2 hidden.
        WMPlatform.getInstance().showFloatPanel();
        waitFor("the mail dot", () -> innerDot.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ball.getChildAt(2).getVisibility());
        // Marking the mail read on the server and showing the panel again hides the dot.
        mail.put("has_read", "1");
        WMPlatform.getInstance().showFloatPanel();
        waitFor("the mail dot to go", () -> innerDot.getVisibility() == View.GONE);
    }

    @Test
    public void ballHidesShowsAndGoesWithLogoutAndDestroy() {
        startLoggedIn();
        ViewGroup ball = ball();
        // Hide and show change the visibility of the same view object.
        WMPlatform.getInstance().hideFloatPanel();
        idle();
        assertEquals(View.GONE, ball.getVisibility());
        WMPlatform.getInstance().showFloatPanel();
        idle();
        assertEquals(View.VISIBLE, ball.getVisibility());

        // Logout hides the ball and clears the SDK's user.
        game.user.logout();
        idle();
        assertEquals(View.GONE, ball.getVisibility());
        assertNull(SdkContext.getInstance().user);

        // Destroying the game activity detaches the ball and clears FloatBallManager's singleton.
        gameController.pause().stop().destroy();
        assertFalse(ball.isAttachedToWindow());
        assertNull(getStatic(FloatBallManager.class, "instance"));
    }

    // ---- the main panel ----

    @Test
    public void mainPanelShowsTheUserAndSavesAutoLogin() {
        startLoggedIn();
        WMFloatMainActivity main = openMainPanel();
        // The panel hides the ball while it is open; back shows it again at the end.
        assertEquals(View.GONE, ball().getVisibility());
        TextView money = view(main, "wm_info_money");
        waitFor("the user info", () -> money.getText().length() > 0);
        assertEquals("player1", text(main, "wm_info_username"));
        // The balance, VIP level and progress come from the user info the server sends.
        assertEquals("M币余额：100", money.getText().toString());
        assertEquals("VIP1", text(main, "wm_info_vip"));
        assertEquals("V2", text(main, "wm_info_vip_next_level"));
        assertEquals(50, this.<ProgressBar>view(main, "wm_info_vip_progress").getProgress());
        assertEquals(View.VISIBLE, view(main, "wm_info_pay_button").getVisibility());
        assertEquals(View.VISIBLE, view(main, "wm_info_block_image_hasnew").getVisibility());
        // the stand-in serves no avatar, so the bundled face is scaled and rounded instead
        waitFor("the avatar", () -> this.<ImageView>view(main, "wm_info_face").getDrawable() instanceof BitmapDrawable);
        // The face is scaled to 100 px wide.
        assertEquals(100, ((BitmapDrawable) this.<ImageView>view(main, "wm_info_face").getDrawable()).getBitmap().getWidth());

        view(main, "wm_info_pay_button").performClick();
        nextStarted(WMFloatMoneyActivity.class);

        // autoLogin starts on; the toggle turns it off and stores "0" under autoLoginKey in the
        // preferences file of the same name.
        assertTrue(SdkContext.getInstance().autoLogin);
        view(main, "wm_autologin_txt").performClick();
        assertFalse(SdkContext.getInstance().autoLogin);
        assertEquals("0", RuntimeEnvironment.getApplication().getSharedPreferences(ServerConfig.autoLoginKey, 0)
                .getString(ServerConfig.autoLoginKey, null));

        click(main, "wm_title_back");
        assertTrue(main.isFinishing());
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void landscapePanelShowsTheRedPacketBalanceAndOpensItsPage() {
        startLoggedIn();
        // the host starts the SDK in portrait; a landscape game gets the landscape panel
        SdkContext.getInstance().direction = WMPlatform.WMPlatformDirection.Landscape;
        WMFloatMainActivity main = openMainPanel();
        TextView redPacket = view(main, "wm_info_redpacket_money");
        waitFor("the user info", () -> redPacket.getText().length() > 0);
        // The landscape panel shows the red-packet balance and V1 instead of VIP1.
        assertEquals("红包余额：5.00", redPacket.getText().toString());
        assertEquals("V1", text(main, "wm_info_vip"));
        // Landscape shows exactly the server's menu rows, with no extra item.
        assertEquals(server.floatApi.menu.length(), menu(main).getAdapter().getCount());
        redPacket.performClick();
        WMFloatWebViewNewActivity page = nextStarted(WMFloatWebViewNewActivity.class);
        // The red-packet page loads userRedpacketUrl with a query appended.
        assertTrue(shadowOf(this.<WebView>view(page, "wm_float_webview")).getLastLoadedUrl().startsWith(ServerConfig.userRedpacketUrl + "?"));
    }

    @Test
    public void menuItemsOpenTheScreensTheyName() throws Exception {
        startLoggedIn();
        // Added before the panel opens, so the panel sees unread mail.
        server.floatApi.addMail(server.findByName("player1"), "欢迎", "欢迎来到游戏");
        WMFloatMainActivity main = openMainPanel();
        AdapterView<?> grid = menu(main);
        // Portrait adds one item after the server's rows.
        assertEquals(server.floatApi.menu.length() + 1, grid.getAdapter().getCount());
        // the unread mail puts the NEW marker on item 1, which marks the news read when opened
        assertEquals(View.VISIBLE, view(grid.getAdapter().getView(0, null, grid), "wm_info_block_image_hasnew").getVisibility());
        assertEquals(View.GONE, view(grid.getAdapter().getView(1, null, grid), "wm_info_block_image_hasnew").getVisibility());
        TextView tel = null;
        // The expected title of each item's screen, in menu order; the last, added item has an
        // empty title.
        String[] titles = {"消息中心", "礼包中心", "修改密码", "密保手机", "客服", "公告", ""};
        for (int i = 0; i < titles.length; i++) {
            ActivityItem item = (ActivityItem) grid.getAdapter().getItem(i);
            grid.performItemClick(null, i, i);
            // The started screen must be the class the item names.
            Activity screen = nextStarted(activityClass(item.getActivityName()));
            assertEquals(titles[i], text(screen, "wm_title_name"));
            if (screen instanceof WMFloatKeFuActivity) {
                tel = view(screen, "wm_kefu_tel");
            }
        }
        // The customer-service screen shows the phone number from the user info.
        assertEquals("400-800-1234", tel.getText().toString());
        // Exactly one news-read request after every item was opened.
        assertEquals(1, waitForRequest("/USER_NEWS_READ_URL").size());
    }

    @Test
    public void menuParsingStopsAtABadRowAndAnEmptyOrUnknownNameOpensNothing() throws Exception {
        startLoggedIn();
        // Row 1 gets an empty activity name, row 2 a name with no class behind it, and row 3 an id
        // that isn't numeric, where parsing stops.
        server.floatApi.menu.getJSONObject(1).put("activity", "");
        server.floatApi.menu.getJSONObject(2).put("activity", "Float.WMFloatNoSuchActivity");
        server.floatApi.menu.getJSONObject(3).put("id", "four");
        WMFloatMainActivity main = openMainPanel();
        AdapterView<?> grid = menu(main);
        // rows 0-2 of the server's, then the red packet the portrait panel adds
        assertEquals(4, grid.getAdapter().getCount());
        // 999 is the id of the red-packet item the portrait panel appends.
        assertEquals(999, ((ActivityItem) grid.getAdapter().getItem(3)).getId());
        grid.performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        // a name that names no screen opens nothing either, where Android would refuse the intent
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(null, 2, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void webPagesCarryTheLoginAndTheirHelpPage() {
        PlatformServer.Account account = startLoggedIn();
        WMFloatMainActivity main = openMainPanel();
        AdapterView<?> grid = menu(main);
        // Item 5 opens the notice web page.
        grid.performItemClick(null, 5, 5);
        WMFloatWebViewActivity notice = nextStarted(WMFloatWebViewActivity.class);
        Uri loaded = Uri.parse(shadowOf(this.<WebView>view(notice, "wm_float_webview")).getLastLoadedUrl());
        // The notice page is the server's /notice with type 1 and the login's uid and token as
        // query parameters.
        assertEquals(server.base + "/notice", loaded.getScheme() + "://" + loaded.getAuthority() + loaded.getPath());
        assertEquals("1", loaded.getQueryParameter("type"));
        assertEquals(account.uid, loaded.getQueryParameter("uid"));
        assertEquals(account.token, loaded.getQueryParameter("token"));
        view(notice, "wm_title_back").performClick();
        assertTrue(notice.isFinishing());

        // The panel's sign and VIP buttons each open the new web page on their own URL.
        view(main, "wm_info_sign_button").performClick();
        WMFloatWebViewNewActivity sign = nextStarted(WMFloatWebViewNewActivity.class);
        assertEquals("签到", text(sign, "wm_title_name"));
        assertTrue(shadowOf(this.<WebView>view(sign, "wm_float_webview")).getLastLoadedUrl().startsWith(ServerConfig.userSignUrl + "?"));
        view(main, "wm_info_vip").performClick();
        WMFloatWebViewNewActivity vip = nextStarted(WMFloatWebViewNewActivity.class);
        assertTrue(shadowOf(this.<WebView>view(vip, "wm_float_webview")).getLastLoadedUrl().startsWith(ServerConfig.userVipUrl + "?"));
        // the red packet, the portrait panel's own item, keeps the panel's clicks locked until it resumes
        grid.performItemClick(null, 7, 7);
        WMFloatWebViewNewActivity redPacket = nextStarted(WMFloatWebViewNewActivity.class);
        assertEquals("红包使用规则", text(redPacket, "wm_title_name"));
        loaded = Uri.parse(shadowOf(this.<WebView>view(redPacket, "wm_float_webview")).getLastLoadedUrl());
        assertTrue(loaded.toString().startsWith(ServerConfig.userRedpacketUrl + "?"));
        // The red-packet page carries the app key and uid in its query.
        assertEquals(SdkContext.getInstance().appKey, loaded.getQueryParameter("appkey"));
        assertEquals(account.uid, loaded.getQueryParameter("uid"));
        // The red-packet page shows a help button that opens the info page, and the info page
        // shows none.
        View question = view(redPacket, "wm_title_question");
        assertEquals(View.VISIBLE, question.getVisibility());
        question.performClick();
        WMFloatWebViewNewActivity help = nextStarted(WMFloatWebViewNewActivity.class);
        assertTrue(shadowOf(this.<WebView>view(help, "wm_float_webview")).getLastLoadedUrl().startsWith(ServerConfig.userRedpacketInfoUrl + "?"));
        assertEquals(View.GONE, view(help, "wm_title_question").getVisibility());
    }

    @Test
    public void customerServiceShowsTheContactsOfTheUserInfo() {
        startLoggedIn();
        WMFloatKeFuActivity kefu = openScreen(openMainPanel(), WMFloatKeFuActivity.class);
        // The contacts come from the user info the server sent.
        assertEquals("800012345", text(kefu, "wm_kefu_qq"));
        assertEquals("nortavo_kefu", text(kefu, "wm_kefu_wechat"));
        assertEquals("请勿向他人透露验证码", text(kefu, "wm_kefu_content2"));
        // The message button only shows a not-yet-open notice.
        click(kefu, "wm_kefu_message");
        assertEquals("建设中，近期开放！", text(ShadowDialog.getLatestDialog(), "tv_message_popupwindow_info"));
    }

    // ---- the account screens ----

    @Test
    public void boundMobileSetsANewPasswordWithAnSmsCode() {
        PlatformServer.Account account = startLoggedIn();
        // A bound mobile makes the passport screen show the SMS form instead of the old-password
        // form.
        account.mobile = MOBILE;
        WMFloatPassportActivity page = openScreen(openMainPanel(), WMFloatPassportActivity.class);
        waitFor("the set form", () -> view(page, "wm_layout_passport_mobile").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(page, "wm_layout_passport").getVisibility());
        assertEquals("您的手机号：138*****000", text(page, "wm_bind_mobile"));

        // Sends a code to the bound number, and the countdown view appears.
        view(page, "wm_get_mobile_code").performClick();
        waitForToast("获取验证码成功");
        assertEquals(View.VISIBLE, view(page, "get_mobile_code_time").getVisibility());
        type(page, "wm_mobile_pass", "newpass_1");
        // server.smsCodes holds the last code sent to each number.
        type(page, "wm_mobile_code", server.smsCodes.get(MOBILE));
        view(page, "set_pass_btn").performClick();
        waitForToast("修改密码成功，返回登录");
        // The next login must succeed with the new password.
        logsInAgainWith("newpass_1");
    }

    @Test
    public void unboundAccountChangesItsPasswordWithTheOldOne() {
        startLoggedIn();
        WMFloatPassportActivity page = openScreen(openMainPanel(), WMFloatPassportActivity.class);
        waitFor("the change form", () -> view(page, "wm_layout_passport").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(page, "wm_layout_passport_mobile").getVisibility());
        // The account's current password, so the server accepts the change.
        type(page, "wm_old_pass", "secret1");
        type(page, "wm_new_pass", "newpass_2");
        type(page, "wm_new_pass_check", "newpass_2");
        view(page, "wm_changepass_btn").performClick();
        waitForToast("修改密码成功，返回登录");
        logsInAgainWith("newpass_2");
    }

    @Test
    public void mobileIsBoundWithItsCode() {
        PlatformServer.Account account = startLoggedIn();
        WMFloatMobileBindActivity page = openScreen(openMainPanel(), WMFloatMobileBindActivity.class);
        waitFor("the bind form", () -> view(page, "wm_bind_mobile_layout").getVisibility() == View.VISIBLE);
        InputMethodManager keyboard = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
        type(page, "wm_mobile", MOBILE);
        // Each request button must hide the soft keyboard shown just before it.
        keyboard.showSoftInput(view(page, "wm_mobile"), 0);
        view(page, "wm_get_mobile_code").performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        waitForToast("获取验证码成功");
        // bindtype is "bind" for a first binding; the rebind test below expects "rebind".
        assertEquals("bind", server.requests("/MOBILE_CODE_URL").get(0).params.get("bindtype"));
        type(page, "wm_mobile_code", server.smsCodes.get(MOBILE));
        keyboard.showSoftInput(view(page, "wm_mobile_code"), 0);
        view(page, "set_btn").performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        waitForToast("绑定手机成功");
        assertEquals(MOBILE, account.mobile);
        // Once bound, the screen switches to the masked number.
        assertEquals(View.VISIBLE, view(page, "wm_show_mobile_layout").getVisibility());
        assertEquals("您的手机号：138*****000", text(page, "wm_bind_mobile"));
    }

    @Test
    public void boundMobileIsCheckedThenChanged() {
        PlatformServer.Account account = startLoggedIn();
        account.mobile = MOBILE;
        WMFloatMobileBindActivity bind = openScreen(openMainPanel(), WMFloatMobileBindActivity.class);
        waitFor("the bound number", () -> view(bind, "wm_show_mobile_layout").getVisibility() == View.VISIBLE);
        view(bind, "wm_bind_rebindmobile").performClick();
        WMFloatMobileRebindActivity page = nextStarted(WMFloatMobileRebindActivity.class);
        EditText mobile = view(page, "wm_mobile");
        // The rebind screen first confirms the current number, shown filled in and locked.
        assertEquals(MOBILE, mobile.getText().toString());
        assertFalse(mobile.isEnabled());
        assertEquals("确认密保手机", text(page, "wm_title_name"));

        view(page, "wm_get_mobile_code").performClick();
        waitForToast("获取验证码成功");
        type(page, "wm_mobile_code", server.smsCodes.get(MOBILE));
        view(page, "set_btn").performClick();
        waitForToast("确认绑定手机成功");
        // After confirmation the same screen becomes a change form with an empty, editable field.
        assertEquals("修改密保手机", text(page, "wm_title_name"));
        assertTrue(mobile.isEnabled());
        assertEquals("", mobile.getText().toString());

        String newMobile = "13900139000";
        mobile.setText(newMobile);
        idleFor(1000);
        view(page, "wm_get_mobile_code").performClick();
        waitForToast("获取验证码成功");
        assertEquals("rebind", server.requests("/MOBILE_CODE_URL").get(1).params.get("bindtype"));
        // The send click is also reported to the statistics URL.
        assertTrue(statKeys().contains("safe_rebind_send_click"));
        type(page, "wm_mobile_code", server.smsCodes.get(newMobile));
        view(page, "set_btn").performClick();
        waitForToast("修改绑定手机成功");
        assertTrue(page.isFinishing());
        assertEquals(newMobile, account.mobile);
    }

    @Test
    public void giftIsClaimedOnceAndItsCodeCopied() throws Exception {
        startLoggedIn();
        // Added before the list loads.
        server.floatApi.addGift("新手礼包", "金币x1000");
        WMFloatGiftActivity page = openScreen(openMainPanel(), WMFloatGiftActivity.class);
        ListView list = view(page, "wm_gift_list");
        waitFor("the gifts", () -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新手礼包", this.<TextView>view(row, "wm_gift_title").getText().toString());
        view(row, "wm_gift_get").performClick();
        Dialog dialog = waitForDialog();
        assertEquals("礼包卡号", text(dialog, "tv_message_popupwindow_title"));
        String code = text(dialog, "tv_message_popupwindow_info");
        assertTrue(code.startsWith("GIFT"));
        click(dialog, "tv_message_popupwindow_ok");
        // OK copies the card number to the clipboard and toasts.
        assertEquals(code, clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        view(row, "wm_gift_get").performClick();
        // A second claim is refused by the server.
        waitForToast("您已领取过该礼包");
    }

    @Test
    public void messagesAreMarkedReadCopiedAndDeleted() throws Exception {
        PlatformServer.Account account = startLoggedIn();
        JSONObject read = server.floatApi.addMail(account, "公告", "维护结束");
        read.put("has_read", "1");
        // One read mail and one unread mail whose HTML holds two copy tags with colours.
        JSONObject gift = server.floatApi.addMail(account, "礼包", "<p>兑换码：<copy data=\"ABC123\" color=\"#ff0000\">ABC123</copy> 群号：<copy data=\"5566\" color=\"orange\">5566</copy></p>");
        WMFloatEmailActivity page = openScreen(openMainPanel(), WMFloatEmailActivity.class);
        ListView list = view(page, "wm_email_list");
        waitFor("the messages", () -> list.getAdapter() != null);
        View readRow = list.getAdapter().getView(0, null, list);
        View unreadRow = list.getAdapter().getView(1, null, list);
        // Read rows have no NEW mark and no background; unread rows have both.
        assertEquals(View.GONE, view(readRow, "wm_email_title_new").getVisibility());
        assertNull(readRow.getBackground());
        assertEquals(View.VISIBLE, view(unreadRow, "wm_email_title_new").getVisibility());
        assertNotNull(unreadRow.getBackground());

        list.performItemClick(unreadRow, 1, 1);
        TextView content = view(page, "email_detail_content");
        assertEquals(View.VISIBLE, view(page, "wm_email_detail").getVisibility());
        assertEquals("礼包", text(page, "email_detail_title"));
        // The copy tags render as their text, with the HTML removed.
        assertEquals("兑换码：ABC123 群号：5566", content.getText().toString().trim());
        // Opening the mail sends the read request, and the server marks it read.
        waitForRequest("/USER_EMAIL_READ_URL/" + gift.getString("id"));
        assertEquals("1", gift.getString("has_read"));
        Spanned text = (Spanned) content.getText();
        // Each copy tag becomes a ClickableSpan that copies its data attribute.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals("ABC123", clipboard());
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(content);
        assertEquals("5566", clipboard());

        // Remove returns to the list, now one message long, and deletes the mail on the server.
        click(page, "remove_email_btn");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        waitForRequest("/USER_EMAIL_REMOVE_URL/" + gift.getString("id"));
        assertEquals(1, server.floatApi.mailOf(account).size());
    }

    @Test
    public void formsRefuseBadInputBeforeAskingTheServer() {
        PlatformServer.Account account = startLoggedIn();
        WMFloatMainActivity main = openMainPanel();
        WMFloatPassportActivity change = openScreen(main, WMFloatPassportActivity.class);
        waitFor("the change form", () -> view(change, "wm_layout_passport").getVisibility() == View.VISIBLE);
        // Each refusal is only a toast; none of the requests checked at the end are sent.
        assertRefused(change, "wm_changepass_btn", "旧密码不能为空");
        type(change, "wm_old_pass", "secret1");
        type(change, "wm_new_pass", "newpass_1");
        type(change, "wm_new_pass_check", "newpass_2");
        assertRefused(change, "wm_changepass_btn", "两次输入的新密码不一致");
        type(change, "wm_new_pass", "new");
        type(change, "wm_new_pass_check", "new");
        // Both 3 and 22 characters are refused with the same format message, while newpass_1 is
        // accepted in the other tests.
        assertRefused(change, "wm_changepass_btn", "新密码格式错误，只能由数字和下划线组成");
        type(change, "wm_new_pass", "n123456789012345678901");
        type(change, "wm_new_pass_check", "n123456789012345678901");
        assertRefused(change, "wm_changepass_btn", "新密码格式错误，只能由数字和下划线组成");

        WMFloatMobileBindActivity bind = openScreen(main, WMFloatMobileBindActivity.class);
        waitFor("the bind form", () -> view(bind, "wm_bind_mobile_layout").getVisibility() == View.VISIBLE);
        assertRefused(bind, "wm_get_mobile_code", "手机号不能为空");
        type(bind, "wm_mobile", "1380013800");
        // Ten digits fail the format check.
        assertRefused(bind, "wm_get_mobile_code", "手机号格式错误");
        assertRefused(bind, "set_btn", "手机验证码不能为空");

        // Binding a mobile now switches which forms the screens show.
        account.mobile = MOBILE;
        WMFloatPassportActivity set = openScreen(main, WMFloatPassportActivity.class);
        waitFor("the set form", () -> view(set, "wm_layout_passport_mobile").getVisibility() == View.VISIBLE);
        type(set, "wm_mobile_pass", "newpass_1");
        assertRefused(set, "set_pass_btn", "手机验证码不能为空");
        WMFloatMobileBindActivity bound = openScreen(main, WMFloatMobileBindActivity.class);
        waitFor("the bound number", () -> view(bound, "wm_show_mobile_layout").getVisibility() == View.VISIBLE);
        view(bound, "wm_bind_rebindmobile").performClick();
        WMFloatMobileRebindActivity rebind = nextStarted(WMFloatMobileRebindActivity.class);
        assertRefused(rebind, "set_btn", "手机验证码不能为空");
        type(rebind, "wm_mobile", "23800138000");
        // Eleven digits that don't start with 1 fail as well.
        assertRefused(rebind, "wm_get_mobile_code", "手机号格式错误");

        // None of the refused actions reached the server.
        assertTrue(server.requests("/changePassUrl").isEmpty());
        assertTrue(server.requests("/findPassUrl").isEmpty());
        assertTrue(server.requests("/MOBILE_CODE_URL").isEmpty());
        assertTrue(server.requests("/BIND_MOBILE_URL").isEmpty());
        assertTrue(server.requests("/CHECK_MOBILE_CODE_URL").isEmpty());
    }

    // ---- helpers ----

    /** Taps the ball and returns the main panel it opens, once its menu has loaded. */
    private WMFloatMainActivity openMainPanel() {
        tap(ball());
        WMFloatMainActivity main = nextStarted(WMFloatMainActivity.class);
        // Waits for the menu, so callers get a loaded panel.
        menu(main);
        return main;
    }

    /** Clicks the main panel's menu item that names the screen and returns the screen. */
    private <T extends Activity> T openScreen(WMFloatMainActivity main, Class<T> screen) {
        AdapterView<?> grid = menu(main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches the item's activity name against the screen's full class name.
            if (screen.getName().equals(((ActivityItem) grid.getAdapter().getItem(i)).getActivityName())) {
                grid.performItemClick(null, i, i);
                return nextStarted(screen);
            }
        }
        // No matching item fails the test.
        throw new AssertionError("no menu item for " + screen);
    }

    private AdapterView<?> menu(WMFloatMainActivity main) {
        AdapterView<?> grid = view(main, "wm_info_blocklist");
        // The adapter is set once the menu has loaded from the server.
        waitFor("the menu", () -> grid.getAdapter() != null);
        return grid;
    }

    private static Class<? extends Activity> activityClass(String name) {
        try {
            // Turns an item's activity name into its class, failing the test if the class doesn't
            // exist.
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private ViewGroup ball() {
        // Reads FloatBallManager's private floatBallView field by reflection.
        return (ViewGroup) getField(FloatBallManager.getInstance(game), "floatBallView");
    }

    private WindowManager.LayoutParams ballParams() {
        return (WindowManager.LayoutParams) getField(FloatBallManager.getInstance(game), "layoutParams");
    }

    private int screenEdge() {
        // The tests expect the right-side x to equal the smaller screen dimension.
        return Math.min(game.getResources().getDisplayMetrics().widthPixels, game.getResources().getDisplayMetrics().heightPixels);
    }

    private static void tap(View ball) {
        // A down and an up at the same point, with no move, is a tap.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    /** Drags the ball from a point 10 px into it and lets it go at (x, y) on the screen. */
    private static void drag(View ball, int x, int y) {
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Move, then idle before up, so the ball follows the drag before release; the 300 ms after
        // it lets the snap finish.
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        idle();
        touch(ball, MotionEvent.ACTION_UP, x, y);
        idleFor(300);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** Clicks the button and expects the message as a toast. */
    private void assertRefused(Activity activity, String button, String message) {
        click(activity, button);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private List<String> statKeys() {
        List<String> keys = new ArrayList<>();
        for (PlatformServer.Request request : server.requests("/statisticsUrl")) {
            // The stat_key of each statistics request, in the order the server recorded them.
            keys.add(request.params.get("stat_key"));
        }
        return keys;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns an empty clipboard's null text into "null".
        return String.valueOf(clipboard.getText());
    }

    /**
     * Logs the player out from the host and back in with the password on the login screen (the
     * auto-login screen's "change account", then the login form), as after a password change.
     */
    private void logsInAgainWith(String password) {
        game.user.logout();
        game.user.login();
        // Logging in after logout shows the auto-login screen; changeAccount leads to the form
        // with the account name filled in.
        click(nextStarted(WMAutoLoginActivity.class), "changeAccount");
        WMLoginActivity login = nextStarted(WMLoginActivity.class);
        assertEquals("player1", text(login, "login_account_et"));
        type(login, "login_pwd_et", password);
        click(login, "login_commit");
        // Two login results in all: the first from startLoggedIn, the second from this login.
        waitFor("the second login", () -> hostResults("onLoginResult 3").size() == 2);
        // The login request must carry the password typed here.
        assertEquals(password, waitForRequest("/loginUrl").get(0).params.get("password"));
    }
}
