/*
 * Provides the setup and helpers that the in-game UI tests share. Each test empties the static
 * engine-call log and then builds a new game activity through its full lifecycle on a landscape
 * phone configuration. Views are looked up by their resource id name, first in the back UI and
 * then in the front UI. Taps are dispatched through the window's decor view, so they pass through
 * the real hit testing, and the main looper is drained around every step.
 */
package com.nvidia.devtech;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

/**
 * What the in-game tests share: a fresh game activity on a landscape phone, no engine call heard
 * yet, its views by id name and taps through its window.
 */
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
    /**
     * A new instance is built for each test, so nothing a view holds carries over between tests.
     */
    protected NvEventQueueActivity activity;

    @Before
    public void startGame() {
        // The log is static and shared by every test class, so it is emptied before the activity
        // is built.
        EngineCalls.calls.clear();
        activity = Robolectric.buildActivity(NvEventQueueActivity.class).setup().get();
    }

    protected static void idle() {
        // Runs the queued tasks along with any delayed ones that fall due within one second of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** The view under the id name, in the back UI or else the front UI. */
    protected <T extends View> T view(String name) {
        View found = activity.getBackUILayout().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        // Falls back to the front UI when the back UI lacks the id; a view found in neither yields
        // null.
        if (found == null) found = activity.getFrontUILayout().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        @SuppressWarnings("unchecked") T t = (T) found;
        return t;
    }

    protected String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /** A finger's tap on the middle of the view as the window shows it: a control drawn with no size, or under another, misses. */
    protected void tap(View view) {
        // Draining first lets pending layout finish, so the position and size read next are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the view's centre: a view at (100, 40) in the window, 80 by 20 in size, is hit
        // at (140, 50).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which makes the gesture a click
        // rather than a drag or a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs anything the click handler posted before the caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(String name) {
        tap(view(name));
    }
}
