package com.calledor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsThroughTheManifestApplicationAndRegistersItsChannels() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MatrApplication);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MainActivity activity = controller.get();
        assertTrue(!activity.isFinishing());
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        assertEquals(Arrays.asList("device_info", "gameChannel", "old_auth", "old_keyboard", "flavorChannel",
                "aspectRatioChannel", "voice/audio", "email_code_clipboard", "live_preview", "rate_us_huawei"),
                dart.channels());
    }
}
