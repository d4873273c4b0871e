/*
 * Drives the SDK's pay flow the way the host does, through NortaVoSDK's pay call, against the
 * PlatformServer that PlatformTestBase starts fresh for each test. Most tests go through pay(): it
 * opens the pay screen for 60, taps a way and "Next", runs an optional popup confirmation, then
 * checks the host's pay result, that the screen closed, and the params of the last /payOrderUrl
 * request. An order comes back unpaid unless the test first sets server.nextOrderPaid or calls
 * PayPlugin.armNextPaid. hostPayResult reads the host's results in order through payResultsSeen.
 * Further tests cover channel visibility, limit hints, red packets, refusal before login,
 * abandoning the screen and the float menu's recharge screen.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.ktgame.sj.bean.SJPayParams;
import com.kwai.monitor.log.TurboAgent;
import com.nortavo.platform.activity.Float.WMFloatMoneyActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.definedview.WMPayButton;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUserInfo;
import com.nortavo.standin.PlatformServer;
import com.qq.gdt.action.GDTAction;
import com.sj.sdk.NortaVoSDK;
import com.switfpass.pay.activity.PayPlugin;

import cn.bribenor.clicksdk.http.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pay from the host's call: the pay screen, each way it offers with both outcomes, abandon, and
 * the rules the screen rests on.
 */
public class PayTest extends PlatformTestBase {
    /**
     * How many of the host's onPayResult lines this test has already read; hostPayResult reads the
     * entry at this index and then moves it on. JUnit makes a new instance for each test, so the
     * count starts at 0 each time.
     */
    private int payResultsSeen;

    /** The host pays 60 yuan; returns the pay screen that opens. */
    private WMPayActivity openPayScreen() {
        // The amount is 60 and the order id is "cp-1"; pay() later finds these as "amount" and
        // "order_id" in the order request.
        NortaVoSDK.getInstance().pay(new SJPayParams(60, "元宝", "s1", "cp-1", "600元宝"), game);
        return nextStarted(WMPayActivity.class);
    }

    /** A view of the screen by its landscape name, in whichever orientation the screen is. */
    private static <T extends View> T oriented(Activity screen, String name) {
        // Tries the "_portrait" id first and falls back to the plain name when that lookup gives
        // null, so a single name works in either layout.
        T portrait = view(screen, name + "_portrait");
        return portrait != null ? portrait : view(screen, name);
    }

    private static void tap(Activity screen, String name) {
        // idle() runs the work the click posted before the caller makes its checks.
        oriented(screen, name).performClick();
        idle();
    }

    /** The popup the pay screen shows last (card or platform coin). */
    private static View popup() {
        // Asserting that the popup is showing makes a popup already dismissed by an earlier step
        // fail the test, instead of returning its stale views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** The next pay result the host receives. */
    private String hostPayResult() {
        // Results reach the host asynchronously, so this polls until the list grows past the
        // results already read. Reading by index means an earlier pay's result is never matched
        // twice.
        waitFor("a pay result", () -> hostResults("onPayResult").size() > payResultsSeen);
        return hostResults("onPayResult").get(payResultsSeen++);
    }

    private PlatformServer.Request lastOrder() {
        // The newest order request; with no order yet, get(-1) throws and the test fails.
        List<PlatformServer.Request> orders = server.requests("/payOrderUrl");
        return orders.get(orders.size() - 1);
    }

    /**
     * Pays with the way's button and "Next", then confirm (the popup's part, if any); checks the
     * host's result, that the screen closed, and that the order carried the way's server code.
     */
    private void pay(String button, String payType, boolean paid, Runnable confirm) {
        WMPayActivity screen = openPayScreen();
        tap(screen, button);
        tap(screen, "btn_pay_next");
        if (confirm != null) {
            confirm.run();
        }
        // The host gets code 12 with onPaySuccess for a paid order and code 13 with onPayFail
        // otherwise. The screen must close in both cases.
        assertEquals(paid ? "onPayResult 12 onPaySuccess" : "onPayResult 13 onPayFail", hostPayResult());
        assertTrue(screen.isFinishing());
        // Each way sends its own server code, for example 17 for wmpbtn_alipay. The amount 60 and
        // order id cp-1 come from openPayScreen.
        assertEquals(payType, lastOrder().params.get("pay_type"));
        assertEquals("60", lastOrder().params.get("amount"));
        assertEquals("cp-1", lastOrder().params.get("order_id"));
    }

    /** A way the server completes: unpaid first, then armed paid. */
    private void payBothOutcomes(String button, String payType) {
        // The server isn't armed here, so the first order comes back unpaid and shows the unpaid
        // toast. The tests rely on the arm lasting for a single order, because the next way's
        // first pay expects unpaid again.
        pay(button, payType, false, null);
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        server.nextOrderPaid = true;
        pay(button, payType, true, null);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A listener that keeps the errors the game is told (and null for a completed pay). */
    private static WMPayListener recorder(final List<WMError> told) {
        // Records a null for a completed pay and the error for a failed one, so the list keeps
        // both the outcomes and their order.
        return new WMPayListener() {
            @Override
            public void onPayCompleted() {
                told.add(null);
            }

            @Override
            public void onPayFailed(WMError error) {
                told.add(error);
            }
        };
    }

    @Test
    public void waysTheServerCompletesAndThePayReports() throws Exception {
        // These ServerConfig statics are set directly, while the other switches go through the
        // server's config. The base class restores every non-final ServerConfig static before each
        // test.
        ServerConfig.openTengxunSdk = 1;
        ServerConfig.openUcSdk = 1;
        server.config.put("openToutiaoSdk", 1).put("openKuaishouSdk", 1).put("openZhaoxiaSdk", 1);
        // Points the click SDK at the test server so its report can be read below. The event lists
        // cleared next are static and would otherwise still hold entries from earlier tests.
        HttpClient.ENDPOINT_URL = server.base + "/clickEndpoint";
        GDTAction.actions.clear();
        AppLog.events.clear();
        GismSDK.events.clear();
        TurboAgent.events.clear();
        startLoggedIn();
        payBothOutcomes("wmpbtn_alipay", "17");
        // The first entry of each pair comes from the unpaid pay and the second from the paid one.
        // GDTAction gets the 60 paid as 6000, a factor of 100.
        assertEquals(Arrays.asList("onPurchase 元宝 1 CNY 6000 false", "onPurchase 元宝 1 CNY 6000 true"), lastTwo(GDTAction.actions));
        assertEquals(Arrays.asList("purchase 1 false 60", "purchase 1 true 60"), lastTwo(AppLog.events));
        assertEquals(Arrays.asList("pay success=false amount=60", "pay success=true amount=60"), lastTwo(GismSDK.events));
        assertTrue(TurboAgent.events.contains("onPay 60.0"));
        // The click report is sent asynchronously, so this polls every captured body for one that
        // names recharge, the order cp-1 and alipay.
        waitFor("the click report", () -> {
            for (PlatformServer.Request report : server.requests("/clickEndpoint")) {
                String body = new String(report.body, "UTF-8");
                if (body.contains("recharge") && body.contains("cp-1") && body.contains("alipay")) {
                    return true;
                }
            }
            return false;
        });
        // WeChat, UnionPay and WeChat WAP take the same way with their own codes
        payBothOutcomes("wmpbtn_weixinpay", "3");
        payBothOutcomes("wmpbtn_unionpay", "4");
        payBothOutcomes("wmpbtn_weixinwappay", "16");
    }

    /**
     * A subList view of the last two entries; with fewer than two entries the call throws.
     */
    private static List<String> lastTwo(List<String> events) {
        return events.subList(events.size() - 2, events.size());
    }

    @Test
    public void swiftPassWechatH5() {
        startLoggedIn();
        // Code 8 is completed by PayPlugin rather than by the server, so the paid case is armed on
        // the plugin.
        pay("wmpbtn_sftweixinpay", "8", false, null);
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        PayPlugin.armNextPaid();
        pay("wmpbtn_sftweixinpay", "8", true, null);
        // Checks that the last PayPlugin request carried a token id starting with "tkP".
        assertEquals("tkP", PayPlugin.requests.get(PayPlugin.requests.size() - 1).getTokenId().substring(0, 3));
    }

    @Test
    public void phoneCard() {
        startLoggedIn();
        // Runs once for each of the two card pays. An empty card number first shows an error toast
        // and keeps the popup open. After that the number and password are filled in and a face
        // value is picked from the dialog's list.
        Runnable fillCard = () -> {
            assertEquals("面值10元", text(view(popup(), "btn_card_money")));
            view(popup(), "btn_ok").performClick();
            idle();
            assertEquals("充值卡号不能为空", ShadowToast.getTextOfLatestToast());
            ((EditText) view(popup(), "txt_card_no")).setText("1234567890");
            ((EditText) view(popup(), "txt_card_pwd")).setText("9876");
            view(popup(), "btn_card_money").performClick();
            ListView list = view(ShadowDialog.getLatestDialog(), "list_view");
            // Position 3 changes the face value from the default 10 to 50, which the paid order
            // sends as card_amount.
            list.performItemClick(null, 3, 3);
            assertEquals("面值50元", text(view(popup(), "btn_card_money")));
            view(popup(), "btn_ok").performClick();
        };
        pay("wmpbtn_sftcard", "5", false, fillCard);
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        server.nextOrderPaid = true;
        pay("wmpbtn_sftcard", "5", true, fillCard);
        // A paid card order shows a submitted-and-waiting toast rather than the usual result
        // toast.
        assertEquals("信息已提交，请等待确认后发货", ShadowToast.getTextOfLatestToast());
        assertEquals("1234567890", lastOrder().params.get("card_no"));
        assertEquals("9876", lastOrder().params.get("card_pwd"));
        assertEquals("50", lastOrder().params.get("card_amount"));
    }

    @Test
    public void platformCoin() {
        PlatformServer.Account account = startLoggedIn();
        // Gives the player 100 coins. Because the second pay's confirmation waits for the balance
        // to read 100 again, the unpaid pay must not have deducted anything.
        server.coins.put(account.uid, 100);
        Runnable confirm = () -> {
            // The balance is loaded asynchronously after the popup opens, so its text is polled.
            waitFor("the balance", () -> "无名币余额：100".equals(text(view(popup(), "txtview_money"))));
            assertEquals("本次消耗：60无名币", text(view(popup(), "txtview_amount")));
            view(popup(), "btn_ok").performClick();
        };
        pay("wmpbtn_nortavo", "1", false, confirm);
        server.nextOrderPaid = true;
        pay("wmpbtn_nortavo", "1", true, confirm);
        // Only the paid pay deducts: 100 − 60 = 40.
        assertEquals(40, (int) server.coins.get(account.uid));
        assertEquals("0", lastOrder().params.get("use_redpacket"));
        // a refused balance request shows the load error
        server.route("/payWumingbUrl", (path, params) -> PlatformServer.fail(1, "refused"));
        WMPayActivity screen = openPayScreen();
        tap(screen, "wmpbtn_nortavo");
        tap(screen, "btn_pay_next");
        waitFor("the load error", () -> "加载失败，请稍后重试".equals(text(view(popup(), "txtview_money"))));
    }

    @Test
    public void refusedBeforeLogin() {
        startInitialized();
        NortaVoSDK.getInstance().pay(new SJPayParams(60, "元宝", "s1", "cp-1", "600元宝"), game);
        // Without a login the host's pay fails at once. A direct doPay gets the not-logged-in
        // error code.
        assertEquals("onPayResult 13 onPayFail", hostPayResult());
        List<WMError> told = new ArrayList<>();
        WMPlatform.getInstance().doPay(new WMPayInfo(), recorder(told));
        assertEquals(WMError.getNotLoginError().code, told.get(0).code);
        // No /payControlUrl request was made, so the refusal happens before the server is asked.
        assertTrue(server.requests("/payControlUrl").isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void abandonOrNoPayInfoFails() {
        startLoggedIn();
        List<WMError> told = new ArrayList<>();
        // A null pay info is refused with the pay-info error before any screen opens.
        WMPlatform.getInstance().doPay(null, recorder(told));
        assertEquals(WMError.getPayInfoError().code, told.get(0).code);

        WMPayActivity screen = openPayScreen();
        // Back shows a confirmation dialog; cancelling it leaves the screen open.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(waitForDialog(), "tv_message_popupwindow_cancel");
        assertFalse(screen.isFinishing());
        tap(screen, "pay_back");
        // Confirming through the pay_back button abandons the pay: the host gets the failure code
        // 13 and the screen closes.
        click(waitForDialog(), "tv_message_popupwindow_ok");
        assertEquals("onPayResult 13 onPayFail", hostPayResult());
        assertTrue(screen.isFinishing());

        WMPayInfo info = new WMPayInfo();
        info.setAmount("6");
        // Paying through WMPlatform directly rather than through the host, so abandoning this
        // screen reaches the listener as the pay-cancel error, the second entry.
        WMPlatform.getInstance().doPay(info, recorder(told));
        screen = nextStarted(WMPayActivity.class);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(waitForDialog(), "tv_message_popupwindow_ok");
        assertEquals(WMError.getPayCancelError().code, told.get(1).code);
        assertEquals(2, told.size());
        // None of these paths placed an order.
        assertTrue(server.requests("/payOrderUrl").isEmpty());
    }

    /**
     * Every way button assertShown checks, by its landscape name.
     */
    private static final String[] WAYS = {"wmpbtn_alipay", "wmpbtn_weixinpay", "wmpbtn_unionpay", "wmpbtn_sftcard",
            "wmpbtn_nortavo", "wmpbtn_sftweixinpay", "wmpbtn_weixinwappay"};

    private static void assertShown(Activity screen, String... shown) {
        List<String> expected = Arrays.asList(shown);
        for (String way : WAYS) {
            // Each listed way must be VISIBLE and every other way GONE. The way's name is the
            // assertion message.
            assertEquals(way, expected.contains(way) ? View.VISIBLE : View.GONE, oriented(screen, way).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void channelsFollowPayChConfig() throws Exception {
        startLoggedIn();
        // "3,5" leaves wmpbtn_weixinpay (code 3) and wmpbtn_sftcard (code 5), the same codes their
        // orders send, and the first of them is selected.
        server.payControl.put("pay_ch_config", "3,5");
        WMPayActivity screen = openPayScreen();
        assertShown(screen, "wmpbtn_weixinpay", "wmpbtn_sftcard");
        assertTrue(((WMPayButton) oriented(screen, "wmpbtn_weixinpay")).getSelected());

        // none of the ways chosen by default is offered: "Next" asks for one
        server.payControl.put("pay_ch_config", "4,1");
        screen = openPayScreen();
        assertShown(screen, "wmpbtn_unionpay", "wmpbtn_nortavo");
        // With no way selected, "Next" shows a toast, keeps the screen open and places no order.
        tap(screen, "btn_pay_next");
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(server.requests("/payOrderUrl").isEmpty());
    }

    @Test
    public void limitHintOnlyHints() throws Exception {
        startLoggedIn();
        // Limits are keyed by way code: wmpbtn_weixinpay (code 3) shows its limit of 50, and
        // wmpbtn_alipay (code 17), having no entry, shows no hint.
        server.payControl.put("limitpay", new JSONObject().put("3", 50).put("2", 100));
        WMPayActivity screen = openPayScreen();
        TextView hint = ((WMPayButton) oriented(screen, "wmpbtn_weixinpay")).mTextViewHint;
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("单笔限50元", text(hint));
        assertEquals(View.GONE, ((WMPayButton) oriented(screen, "wmpbtn_alipay")).mTextViewHint.getVisibility());
        tap(screen, "wmpbtn_weixinpay");
        tap(screen, "btn_pay_next");
        // The limit doesn't stop the pay: an order with code 3 is still placed and comes back
        // unpaid.
        assertEquals("onPayResult 13 onPayFail", hostPayResult());
        assertEquals("3", lastOrder().params.get("pay_type"));
    }

    @Test
    public void redPacketRules() throws Exception {
        startLoggedIn();
        // A red packet of 5 is offered only for codes 3 and 1.
        server.payControl.put("can_use_redpacket", 1).put("redpacket", 5).put("pay_ch_red_packet_config", "3,1");
        WMPayActivity screen = openPayScreen();
        // the way chosen by default (WeChat WAP, 16) has no red packet
        assertEquals(View.GONE, oriented(screen, "show_use_redpacket_layout").getVisibility());
        tap(screen, "wmpbtn_weixinpay");
        assertEquals(View.VISIBLE, oriented(screen, "show_use_redpacket_layout").getVisibility());
        assertEquals("使用红包抵扣5元", text(oriented(screen, "use_redpacket_text")));
        // The real amount shown is 60 − 5 = 55.
        assertEquals("￥55", text(oriented(screen, "txt_product_real_amount")));
        assertEquals(View.VISIBLE, oriented(screen, "txt_product_real_amount").getVisibility());
        assertEquals(View.VISIBLE, oriented(screen, "money_show_red_line").getVisibility());
        tap(screen, "wmpbtn_alipay");
        assertEquals(View.GONE, oriented(screen, "show_use_redpacket_layout").getVisibility());
        tap(screen, "wmpbtn_weixinpay");
        // Unchecking the box hides the reduced amount, and the order then sends use_redpacket "0".
        tap(screen, "use_redpacket_checkbox");
        assertFalse(((CheckBox) oriented(screen, "use_redpacket_checkbox")).isChecked());
        assertEquals(View.GONE, oriented(screen, "txt_product_real_amount").getVisibility());
        tap(screen, "btn_pay_next");
        // Reads the result so payResultsSeen stays in step with the host's list.
        hostPayResult();
        assertEquals("0", lastOrder().params.get("use_redpacket"));

        // A new screen starts with the box checked again, so this order sends "1".
        screen = openPayScreen();
        tap(screen, "wmpbtn_weixinpay");
        tap(screen, "btn_pay_next");
        hostPayResult();
        assertEquals("1", lastOrder().params.get("use_redpacket"));
    }

    /** The float menu's recharge screen for a logged-in player whose user info offers the pay channels. */
    private Activity openRecharge(String payChannel) {
        // Logs in first and then replaces SdkContext's user info, so the screen reads only these
        // settings. The channel list holds comma-separated way codes.
        startLoggedIn();
        WMUserInfo settings = new WMUserInfo();
        settings.setMbPayChannel(payChannel);
        settings.setKefuQQ("800001");
        settings.setKefuWechat("kefu01");
        SdkContext.getInstance().userInfo = settings;
        // The screen is built straight from its Intent; setup() takes it through create to resume,
        // and idle() runs what those steps posted.
        Activity screen = Robolectric.buildActivity(WMFloatMoneyActivity.class, new Intent(game, WMFloatMoneyActivity.class)).setup().get();
        idle();
        return screen;
    }

    @Test
    public void rechargeFixedAmounts() {
        Activity screen = openRecharge("3,16");
        // The amount before any choice is 10; grid position 2 changes it to 50.
        assertEquals("10", text(oriented(screen, "pay_real_money_txt")));
        GridView amounts = oriented(screen, "nums_gridview");
        amounts.performItemClick(amounts.getChildAt(2), 2, 2);
        assertEquals("50", text(oriented(screen, "pay_total_money_txt")));
        tap(screen, "wm_money_paybtn");
        waitForToast("未支付");
        // With no way chosen, the order goes out with code 16 and recharge_type "0".
        assertEquals("16", lastOrder().params.get("pay_type"));
        assertEquals("50", lastOrder().params.get("amount"));
        assertEquals("0", lastOrder().params.get("recharge_type"));

        server.nextOrderPaid = true;
        GridView ways = oriented(screen, "ways_gridview");
        // Position 1 of the ways grid sends code 17. The paid order credits 50 coins to the
        // order's uid, and the screen stays open.
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        tap(screen, "wm_money_paybtn");
        waitForToast("充值成功");
        assertEquals("17", lastOrder().params.get("pay_type"));
        assertEquals(50, (int) server.coins.get(lastOrder().params.get("uid")));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rechargeCustomAmountAtLeastTen() {
        Activity screen = openRecharge("8");
        GridView amounts = oriented(screen, "nums_gridview");
        // The custom amount field sits in cell 8 of the amounts grid.
        EditText custom = view(amounts.getChildAt(8), "mb_input");
        custom.setText("5");
        // 5 is below 10, so a toast appears and no order is placed.
        tap(screen, "wm_money_paybtn");
        waitForToast("金额必须不小于10元");
        assertTrue(server.requests("/payOrderUrl").isEmpty());

        custom.setText("15");
        // Code 8 is completed by PayPlugin, so the paid outcome is armed there.
        PayPlugin.armNextPaid();
        tap(screen, "wm_money_paybtn");
        waitForToast("充值成功");
        assertEquals("8", lastOrder().params.get("pay_type"));
        assertEquals("15", lastOrder().params.get("amount"));

        // a cleared field pays nothing, though it held 15 before
        custom.setText("");
        tap(screen, "wm_money_paybtn");
        waitForToast("金额必须不小于10元");
        // Only the 15 order was ever placed.
        assertEquals(1, server.requests("/payOrderUrl").size());
    }
}
