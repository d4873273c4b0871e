package com.nortavo.platform;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.example.game.GameApplication;
import com.example.game.HostDriver;
import com.ktgame.sj.platform.SJSDK;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.common.HeartbeatSocket;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.UserDatabase;
import com.nortavo.platform.model.WMAuthToken;
import com.nortavo.platform.model.WMSharedPrefs;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.standin.PlatformServer;
import com.sj.sdk.NortaVoSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the SDK as its host does, against the stand-in platform server: a fresh server and a fresh
 * SDK state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase extends HostDriver {
    /**
     * Captured once per JVM, on the first test, before any test has changed ServerConfig. Later
     * tests restore from it.
     */
    private static Map<Field, Object> serverConfigDefaults;
    private static Thread.UncaughtExceptionHandler processHandler;

    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        resetSdk();
        // Port 0 lets the server take any free port; the SDK's URLs are then pointed at it.
        server = PlatformServer.start(0);
        ServerConfig.baseUrl1 = server.base + "/config";
        ServerConfig.baseUrl2 = server.base + "/config";
        ServerConfig.socketUrl = server.socket.url();
    }

    @After
    public void stopServer() throws Exception {
        // The heartbeat socket is closed before the server stops, so it doesn't outlive the test.
        HeartbeatSocket socket = (HeartbeatSocket) getStatic(HeartbeatSocket.class, "instance");
        if (socket != null) {
            socket.disconnect();
        }
        server.stop();
    }

    /** The host's Application: starts the plug-in. */
    protected void initSdk() {
        NortaVoSDK.getInstance().initSDKFromApplication(RuntimeEnvironment.getApplication(), GameApplication.params());
    }

    /** Starts the plug-in and the game, grants the phone state, and waits for the init result. */
    protected void startInitialized() {
        initSdk();
        startGame();
        answerPhoneState(true, false);
        waitForHost("onInitResult 1");
    }

    /**
     * Starts the plug-in for a player whose account is saved on this device with auto login on,
     * logs in (the auto-login screen's 3 s wait, then its token login) and waits for the host's
     * login result.
     */
    protected PlatformServer.Account startLoggedIn() {
        PlatformServer.Account account = server.addAccount("player1", "secret1", null);
        openAutoLogin(true, account);
        // The auto-login screen waits 3 s before its token login.
        idleFor(3000);
        waitForHost("onLoginResult 3");
        return account;
    }

    /**
     * Starts the plug-in with the accounts saved on this device (the last one saved most recently)
     * and auto login on or off, asks the host's login and returns the auto-login screen.
     */
    protected WMAutoLoginActivity openAutoLogin(boolean autoLogin, PlatformServer.Account... saved) {
        Application app = RuntimeEnvironment.getApplication();
        // The auto-login flag is saved before the plug-in starts.
        WMSharedPrefs.saveAutoLogin(app, autoLogin ? "1" : "0");
        initSdk();
        // Accounts are saved in array order, so the last one saved is the most recent.
        for (PlatformServer.Account account : saved) {
            WMAuthToken token = new WMAuthToken();
            token.userId = account.uid;
            token.userName = account.username;
            token.client = "android";
            token.token = account.token;
            token.tokenTime = account.tokenTime;
            UserDatabase.getInstance().saveUser(token);
        }
        startGame();
        answerPhoneState(true, false);
        waitForHost("onInitResult 1");
        game.user.login();
        return nextStarted(WMAutoLoginActivity.class);
    }

    /** Waits for the toast with this text. */
    protected static void waitForToast(final String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(View parent, String id) {
        // Returns null when the view isn't in this hierarchy; oriented() relies on that.
        return (T) parent.findViewById(ResourceUtil.getId(parent.getContext(), id));
    }

    protected static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    protected static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** Waits until the server has received a request on a path starting with prefix. */
    protected List<PlatformServer.Request> waitForRequest(final String prefix) {
        waitFor("a request to " + prefix, () -> !server.requests(prefix).isEmpty());
        // Returns every request so far with that prefix, not only the newest.
        return server.requests(prefix);
    }

    /** Clears the SDK's process-wide state, as a fresh process would have it. */
    private static void resetSdk() throws Exception {
        if (serverConfigDefaults == null) {
            processHandler = Thread.getDefaultUncaughtExceptionHandler();
            serverConfigDefaults = new HashMap<>();
            for (Field field : ServerConfig.class.getDeclaredFields()) {
                // Only static non-final fields are captured; finals can't be restored this way.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    serverConfigDefaults.put(field, field.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> entry : serverConfigDefaults.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        for (Field field : SdkContext.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                // Among primitive fields, only boolean is handled. Setting null on any other
                // primitive field throws.
                field.set(SdkContext.getInstance(), field.getType() == boolean.class ? false : null);
            }
        }
        setStatic(Class.forName("com.nortavo.platform.api.WMPlatform"), "mInstance", null);
        setStatic(NortaVoSDK.class, "instance", null);
        setStatic(HeartbeatSocket.class, "instance", null);
        setStatic(UserDatabase.class, "instance", null);
        HeartbeatSocket.status = 0;
        setStatic(Class.forName("com.nortavo.platform.common.PlatformUtils"), "currentDialog", null);
        setStatic(Class.forName("com.nortavo.platform.views.floatball.FloatBallManager"), "instance", null);
        setStatic(Class.forName("com.nortavo.platform.utils.AntiAddictionHelper"), "instance", null);
        setStatic(Class.forName("cn.bribenor.clicksdk.SunriseClickSdk"), "initialized", false);
        setStatic(Class.forName("cn.bribenor.clicksdk.http.HttpClient"), "ENDPOINT_URL", null);
        // Restores the handler found at first capture, so a handler set during one test doesn't
        // carry into the next.
        Thread.setDefaultUncaughtExceptionHandler(processHandler);
        // Cleared while holding the list's monitor, so it can't interleave with code that
        // synchronizes on it.
        synchronized (SJSDK.getInstance().results) {
            SJSDK.getInstance().results.clear();
        }
    }

    protected static Object getStatic(Class<?> type, String name) {
        return getField(type, null, name);
    }

    /** The value of the owner's own field of that name. */
    protected static Object getField(Object owner, String name) {
        return getField(owner.getClass(), owner, name);
    }

    private static Object getField(Class<?> type, Object owner, String name) {
        try {
            // Looks only at fields declared on that class, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            // Any reflection failure fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
