/*
 * Gives launcher tests a fresh LauncherServer for each test, a launcher activity started as on a
 * device, and helpers that find, read, type into and click views by resource-id name. Time moves
 * only through idle, which advances the main looper in 50 ms steps and gives real threads a short
 * sleep, so waitFor and click both depend on it. startLauncher must run before shown, view, text,
 * type or click, since they all read the activity field it sets.
 */
package com.dalrania.matrplauncher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrania.matrplauncher.fragment.LauncherUI;
import com.dalrania.matrplauncher.fragment.MainFragment;

import launcherserver.LauncherServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The launcher against its server stand-in, as a phone starts it. */
public abstract class LauncherTestBase {
    protected LauncherServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // A new server on a fixed port for each test; stopServer frees the port after each test so
        // the next one can use it.
        server = new LauncherServer(18463);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The looper's clock runs about twice as fast as the network's. */
    protected static void idle(long ms) throws InterruptedException {
        // Rounds up to whole 50 ms steps: idle(75) runs two steps, which is 100 ms of looper time
        // and about 40 ms of real sleep.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls with idle(50) for up to 20 s of real time and then asserts, so a condition still
        // false at the deadline fails the test instead of hanging it.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) idle(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Saves a login as AuthManager keeps it, for a launcher started after. */
    protected static void signedInAs(LauncherServer.Account account) {
        account.session = "session-" + account.id;
        // commit writes synchronously, so the id and session are saved before the next
        // startLauncher reads them; the account's session is set to match, e.g. id 7 gives
        // session-7.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.example.matrplauncher.LAUNCHER_AUTH", Context.MODE_PRIVATE)
                .edit().putInt("account_id", account.id).putString("session_hash", account.session).commit();
    }

    protected MainActivity startLauncher() throws InterruptedException {
        // setup drives the activity through create, start and resume; the wait then lets the main
        // screen come up, and the extra 500 ms lets the work it starts settle.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(MainFragment.class));
        idle(500);
        return activity;
    }

    protected boolean shown(Class<? extends LauncherUI> ui) {
        return activity.GetUI(ui).isShow();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View found = null;
        // The topmost screen that has the view wins.
        for (int i = activity.getLauncherUI().getChildCount() - 1; i >= 0 && found == null; i--) {
            found = activity.getLauncherUI().getChildAt(i).findViewById(id);
        }
        // Null when no screen has the id; the unchecked cast fails only where the caller assigns
        // the result to a view type it does not have.
        return (T) found;
    }

    protected String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    protected void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    protected void click(String idName) throws InterruptedException {
        view(idName).performClick();
        // The 400 ms idle lets handlers posted by the click run before the test checks the result.
        idle(400);
    }
}
