package com.nvidia.devtech;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

/** What the in-game tests share: a fresh game activity, no engine call heard yet, and its views by id name. */
public abstract class GameTestBase {
    protected NvEventQueueActivity activity;

    @Before
    public void startGame() {
        EngineCalls.calls.clear();
        activity = Robolectric.buildActivity(NvEventQueueActivity.class).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** The view under the id name, in the back UI or else the front UI. */
    protected <T extends View> T view(String name) {
        View found = activity.getBackUILayout().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        if (found == null) found = activity.getFrontUILayout().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        @SuppressWarnings("unchecked") T t = (T) found;
        return t;
    }

    protected String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }
}
