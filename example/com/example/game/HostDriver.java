package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ktgame.sj.platform.SJSDK;
import com.nortavo.platform.common.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * Plays the host and the player under Robolectric: runs the game activity, answers the plug-in's
 * permission request as the host forwards it, waits for what the host receives, and drives the
 * plug-in's screens by their views' resource names.
 */
public abstract class HostDriver {
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    protected ActivityController<GameActivity> gameController;
    protected GameActivity game;
    /**
     * This is the same singleton the game activity forwards to, so the results read here are the
     * ones the host received.
     */
    protected final SJSDK host = SJSDK.getInstance();

    /** The host's game activity: builds the plug-in's user module. */
    protected GameActivity startGame() {
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
        return game;
    }

    /**
     * Answers the phone-state prompt the plug-in started (the last screen started, taken off the
     * started screens) as the system does, through the game activity's result.
     */
    protected void answerPhoneState(boolean granted, boolean rationale) {
        // The prompt is read only after the plug-in has asked for this permission. The next
        // started activity is then taken to be that prompt, and the assertion stops the run if it
        // is something else.
        waitFor("the phone-state request", () -> shadowOf(game).getLastRequestedPermission() != null
                && PHONE_STATE[0].equals(shadowOf(game).getLastRequestedPermission().requestedPermissions[0]));
        Application app = RuntimeEnvironment.getApplication();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        if (granted) {
            // Grant state is set on the application so later permission checks agree with the
            // answer delivered below.
            shadowOf(app).grantPermissions(PHONE_STATE);
        } else {
            shadowOf(app).denyPermissions(PHONE_STATE);
        }
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE_STATE[0], rationale);
        // The answer carries the extras the system's permission screen returns. receiveResult
        // turns it into onRequestPermissionsResult on the game activity.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PHONE_STATE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(game).receiveResult(prompt, Activity.RESULT_OK, answer);
        idle();
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, while requests are answered. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the host has received a result starting with prefix, and returns it. */
    protected String waitForHost(final String prefix) {
        waitFor("host result " + prefix, () -> !hostResults(prefix).isEmpty());
        // Returns the earliest matching result, in the order the host received them.
        return hostResults(prefix).get(0);
    }

    /** The results the host has received so far that start with prefix, in order. */
    protected List<String> hostResults(String prefix) {
        // Copies under the list's own lock, so the filtered list is a snapshot.
        synchronized (host.results) {
            return host.results.stream().filter(result -> result.startsWith(prefix)).collect(Collectors.toList());
        }
    }

    /** Waits until the plug-in starts a screen of the type, and returns it created and resumed. */
    protected static <T extends Activity> T nextStarted(Class<T> type) {
        return nextStartedController(type).setup().get();
    }

    /**
     * Waits until the plug-in starts a screen of the type, passing over other started intents, and
     * returns its controller before any lifecycle step, for tests that drive the lifecycle.
     */
    protected static <T extends Activity> ActivityController<T> nextStartedController(Class<T> type) {
        // A one-element array lets the lambda keep the match across rounds.
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            Intent intent;
            // Intents before the match are taken off the queue and dropped; later ones stay for
            // the next call. Intents with no component never match.
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        // Built from the started intent, so the screen sees its extras.
        return Robolectric.buildActivity(type, found[0]);
    }

    /** Waits for a dialog to show, and returns it. */
    protected static Dialog waitForDialog() {
        // Only a dialog that is still showing counts. The latest dialog is returned, not the
        // first.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * id is a resource name looked up at run time. The cast is unchecked, so a wrong T shows up as
     * a ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity screen, String id) {
        return (T) screen.findViewById(ResourceUtil.getId(screen, id));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String id) {
        return (T) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    /**
     * Idles after the click so the work it posts to the main thread has run before the next step.
     */
    protected static void click(Activity screen, String id) {
        view(screen, id).performClick();
        idle();
    }

    protected static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    /**
     * Unlike click, this does not idle.
     */
    protected static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }
}
