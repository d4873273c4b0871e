package com.example.game;

import android.view.View;

import com.ktgame.sj.bean.SJPayParams;
import com.ktgame.sj.bean.SJUserExtraData;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.sj.sdk.NortaVoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * One game session under Robolectric: the game's Application and activity start the plug-in as
 * the host does, then the player's steps (system property example.steps) drive its screens.
 * Steps, separated by ";": "login NAME PASSWORD", "register", "role TYPE LEVEL",
 * "pay YUAN WAY" (WAY: alipay, weixinpay, unionpay, weixinwappay, sftweixinpay), "logout".
 * The host stand-in prints each result it receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class GameSession extends HostDriver {

    @Test
    public void play() {
        startGame();
        answerPhoneState(true, false);
        // The plug-in asks for phone state while starting. That request is answered first
        // (granted, no rationale), and no step runs until the host has its init result.
        waitForHost("onInitResult");
        // An empty or unset property gives one empty step, reported as unknown. A trailing ";"
        // adds nothing, since split drops trailing empty strings. A step with too few words, or a
        // non-number where one is expected, throws and ends the session.
        for (String step : System.getProperty("example.steps", "").split(";")) {
            String[] words = step.trim().split("\\s+");
            System.out.println("player: " + step.trim());
            switch (words[0]) {
                case "login":
                    login(words[1], words[2]);
                    break;
                case "register":
                    register();
                    break;
                case "role":
                    // words[1] is the role type and words[2] the level, so "role 2 1" submits type
                    // 2 at level 1.
                    game.user.submitExtraData(new SJUserExtraData(Integer.parseInt(words[1]), "1", "一区", "r1", "勇者",
                            Integer.parseInt(words[2])));
                    break;
                case "pay":
                    pay(Integer.parseInt(words[1]), words[2]);
                    break;
                case "logout":
                    game.user.logout();
                    break;
                default:
                    System.out.println("player: unknown step " + words[0]);
            }
            // Runs what the step left queued before the next step starts.
            idle();
        }
    }

    /** The login form: from the auto-login screen's "change account", or the first screen's "login". */
    private WMLoginActivity openLoginForm() {
        game.user.login();
        // The auto-login screen may finish on its own. Only while it is still open is "change
        // account" needed to reach the form.
        WMAutoLoginActivity auto = nextStarted(WMAutoLoginActivity.class);
        if (!auto.isFinishing()) {
            click(auto, "changeAccount");
        }
        WMLoginActivity login = nextStarted(WMLoginActivity.class);
        // If the form opens on the choice between registering and logging in, login is picked
        // first.
        if (view(login, "reg_type_choose_layout").getVisibility() == View.VISIBLE) {
            click(login, "reg_type_choose_login");
        }
        return login;
    }

    private void login(String name, String password) {
        WMLoginActivity login = openLoginForm();
        // Counts are taken before typing, so only results and toasts caused by this attempt end
        // the wait.
        int results = host.results.size();
        int toasts = ShadowToast.shownToastCount();
        type(login, "login_account_et", name);
        type(login, "login_pwd_et", password);
        click(login, "login_commit");
        waitForNewResult(results, toasts);
    }

    private void register() {
        WMLoginActivity login = openLoginForm();
        int results = host.results.size();
        int toasts = ShadowToast.shownToastCount();
        click(login, "login_accountreg_btn");
        click(login, "reg_account_commit");
        // Registration asks for confirmation in a dialog before it goes on.
        click(waitForDialog(), "tv_message_popupwindow_ok");
        waitForNewResult(results, toasts);
    }

    private void pay(int yuan, String way) {
        int results = host.results.size();
        int toasts = ShadowToast.shownToastCount();
        // The order id includes the clock, so repeated pays get distinct ids. The last argument is
        // yuan × 10 plus the currency name, e.g. 6 gives "60元宝".
        NortaVoSDK.getInstance().pay(new SJPayParams(yuan, "元宝", "1", "order" + System.currentTimeMillis(),
                yuan * 10 + "元宝"), game);
        WMPayActivity screen = nextStarted(WMPayActivity.class);
        // WAY picks the button id, e.g. "alipay" gives "wmpbtn_alipay_portrait".
        click(screen, "wmpbtn_" + way + "_portrait");
        click(screen, "btn_pay_next_portrait");
        waitForNewResult(results, toasts);
    }

    /** Waits until the host has one more result or the screen tells the player something. */
    private void waitForNewResult(final int results, final int toasts) {
        waitFor("the host's result", () -> host.results.size() > results || ShadowToast.shownToastCount() > toasts);
        // Lets half a second of main-thread time pass, so a toast that follows the host's result
        // is still caught. Only the latest toast is printed.
        idleFor(500);
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("screen: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
