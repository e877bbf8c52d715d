/*
 * Robolectric tests that start MainActivity under the ShadowMain shadow and call its Flutter
 * method channels through the engine's DartExecutor. They check the replies, the intents that get
 * started, the audio and clipboard state, and the native calls ShadowMain records in calls.
 * dart.call returns a reply with status and value, and its toString reads as the status, a space
 * and the value. dart.sent and dart.sentArguments are parallel lists of the "channel.method"
 * messages sent toward Dart and their arguments.
 */
package com.calledor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.calledor.core.keyboard.BindInfo;
import com.calledor.core.keyboard.CmdDatabase;
import com.rennebex.ShadowMain;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.sentry.Sentry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMain.class)
public class ChannelsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void start() {
        // calls is static, so it is cleared before each activity is built, or earlier tests would
        // leak into it.
        ShadowMain.calls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // This lets the start-up work posted to the main looper run before any test reads channels
        // or replies.
        idle();
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so idleFor advances its clock by one second
        // and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key and value pairs: args("width", 64, "height", 48) gives
        // {width=64, height=48}. args() gives an empty map, and an odd count throws on i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void startsWithSentryOffAndRegistersItsChannels() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MatrApplication);
        assertFalse(activity.isFinishing());
        // Error reporting must stay disabled after a normal start.
        assertFalse(Sentry.isEnabled());
        // The list must match exactly, order included, so adding or renaming a channel fails this
        // test.
        assertEquals(Arrays.asList("device_info", "gameChannel", "old_auth", "old_keyboard", "flavorChannel",
                "aspectRatioChannel", "voice/audio", "email_code_clipboard", "live_preview", "rate_us_huawei"),
                dart.channels());
    }

    @Test
    public void freeSpaceIsAvailableBlocksTimesBlockSize() {
        // The arguments are 2000 total blocks, 1500 free and 1000 available. The answer 4096000 is
        // 1000 available blocks times the shadow's 4096-byte block size, not the free count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 1500, 1000);
        assertEquals("success 4096000", dart.call("device_info", "getFreeSpace", null).toString());
    }

    @Test
    public void deviceInfoAnswersGpuNameAndDnsInfo() {
        // With no real GPU under Robolectric the name falls back to "Unknown GPU".
        assertEquals("Unknown GPU", dart.call("device_info", "getGpuName", null).value);
        Object dns = dart.call("device_info", "getDnsInfo", null).value;
        assertTrue(((Map<?, ?>) dns).containsKey("privateDnsMode"));
        // An unknown method on this channel leaves the reply pending instead of answering
        // notImplemented.
        assertEquals("pending", dart.call("device_info", "noSuchMethod", null).status);
    }

    @Test
    public void installApkStartsTheInstallerThroughTheFileProviderAndReportsItsReturn() throws Exception {
        // The APK must sit under the external files directory so the file provider can map it to
        // its external_files path.
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        assertTrue(apk.createNewFile());
        assertEquals("success", dart.call("device_info", "installApk", args("apkPath", apk.getPath())).status);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The installer receives a content URI from the provider, not a file path.
        assertEquals("content://com.dalrania.matrplauncher.provider/external_files/update.apk", started.getData().toString());
        // Even a cancelled install reports onApkInstalled back to Dart.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(dart.sent.contains("device_info.onApkInstalled"));
    }

    @Test
    public void skiaGpusSavedNowTurnImpellerOffAtTheNextStart() {
        // With nothing saved, the first engine starts without the flag.
        assertFalse(Arrays.asList(activity.getFlutterEngine().getShellArgs()).contains("--enable-impeller=false"));
        // Under Robolectric the GL_RENDERER probe reads "unknown".
        assertEquals("success", dart.call("device_info", "setSkiaGpus", "Mali, unknown").status);
        // The saved list takes effect only when the next activity builds its engine. The string is
        // comma separated, and its "unknown" entry matches this machine's renderer.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Arrays.asList(next.getFlutterEngine().getShellArgs()).contains("--enable-impeller=false"));
    }

    private SurfaceView startGame() {
        FrameLayout root = activity.findViewById(R.id.main_fl_root);
        int before = root.getChildCount();
        assertEquals("success", dart.call("gameChannel", "startGame", null).status);
        // startGame adds exactly one child, the game SurfaceView, at the index that was the old
        // child count.
        assertEquals(before + 1, root.getChildCount());
        return (SurfaceView) root.getChildAt(before);
    }

    private static void surface(SurfaceView view, String what) {
        SurfaceHolder holder = view.getHolder();
        // Every registered holder callback is called, as the system would call them.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (what.equals("created")) callback.surfaceCreated(holder);
            // The engine loads at the window's size, not at the 320x470 passed here.
            if (what.equals("changed")) callback.surfaceChanged(holder, 0, 320, 470);
            if (what.equals("destroyed")) callback.surfaceDestroyed(holder);
        }
    }

    @Test
    public void startGameLoadsTheEngineWhenItsSurfaceComesAndPausesWhenItGoes() {
        SurfaceView game = startGame();
        surface(game, "created");
        surface(game, "changed");
        surface(game, "changed");
        surface(game, "destroyed");
        int[] size = windowSize();
        String full = size[0] + "x" + size[1];
        // Expected order: windowSize 0x0 comes first. load is called once, on the first change.
        // Each change then reports windowSize and appEvent 9, and destruction reports appEvent 8.
        assertEquals(Arrays.asList("windowSize 0x0", "load " + full, "windowSize " + full, "appEvent 9",
                "windowSize " + full, "appEvent 9", "appEvent 8"), ShadowMain.calls);
        assertTrue(dart.sent.contains("gameChannel.onMainLoad"));
        // After the surface is destroyed, the EGL state shows neither an active view nor a
        // surface.
        Map<?, ?> state = (Map<?, ?>) dart.call("gameChannel", "eglState", null).value;
        assertEquals(false, state.get("viewActive"));
        assertEquals(false, state.get("surface"));
    }

    private int[] windowSize() {
        android.graphics.Rect bounds = activity.getSystemService(android.view.WindowManager.class).getCurrentWindowMetrics().getBounds();
        return new int[] {bounds.width(), bounds.height()};
    }

    @Test
    public void touchesOnTheGameViewReachTheEngine() {
        SurfaceView game = startGame();
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12.7f, 30f, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 15f, 31f, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15f, 31f, 0));
        // 12.7 arrives as 12, so coordinates are truncated to int. DOWN, MOVE and UP arrive as
        // codes 2, 3 and 1.
        assertEquals(Arrays.asList("touchEvent 2 0 12,30", "touchEvent 3 0 15,31", "touchEvent 1 0 15,31"), ShadowMain.calls);
    }

    @Test
    public void aspectRatioIsSavedAndFitsTheGameSurface() {
        // With nothing saved the ratio reads 0.0. A call missing aspectRatio answers error, and
        // reset is not implemented.
        assertEquals("success 0.0", dart.call("aspectRatioChannel", "getAspectRatio", null).toString());
        assertEquals("error", dart.call("aspectRatioChannel", "setAspectRatio", args()).status);
        assertEquals("notImplemented", dart.call("aspectRatioChannel", "resetAspectRatio", null).status);
        SurfaceView game = startGame();
        int[] size = windowSize();
        // Wider than the window: letterbox, the full width and a shorter height.
        assertEquals("success true", dart.call("aspectRatioChannel", "setAspectRatio", args("aspectRatio", 2.0)).toString());
        surface(game, "changed");
        // A ratio of 2.0 keeps the window width and halves the height. A window 320 wide loads as
        // 320x160.
        assertTrue(ShadowMain.calls.contains("load " + size[0] + "x" + (size[0] / 2)));
        // The view's layout height is set to the same letterboxed height.
        assertEquals(size[0] / 2, game.getLayoutParams().height);
        // Narrower than the screen: pillarbox, the full height and a narrower width, at once.
        dart.call("aspectRatioChannel", "setAspectRatio", args("aspectRatio", 0.25));
        // The pillarbox size is applied through work posted to the main looper, so the looper must
        // run before the last call is read.
        idle();
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The width comes from the display height times the ratio, truncated to int: a height of
        // 800 gives "windowSize 200x800".
        assertEquals("windowSize " + (int) (height * 0.25) + "x" + height, ShadowMain.calls.get(ShadowMain.calls.size() - 1));
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new activity reads back 0.25, so the ratio is stored across starts.
        assertEquals("success 0.25", next.getFlutterEngine().getDartExecutor().call("aspectRatioChannel", "getAspectRatio", null).toString());
    }

    @Test
    public void oldAuthHandsOverTheOldLaunchersLoginOnce() {
        // With no old login stored, the answer is just valid=false.
        assertEquals("success {valid=false}", dart.call("old_auth", "getAuth", null).toString());
        activity.getSharedPreferences("com.example.matrplauncher.LAUNCHER_AUTH", Context.MODE_PRIVATE).edit()
                .putInt("account_id", 77).putString("session_hash", "abc").commit();
        Map<?, ?> auth = (Map<?, ?>) dart.call("old_auth", "getAuth", null).value;
        assertEquals(true, auth.get("valid"));
        assertEquals(77, auth.get("account_id"));
        assertEquals("abc", auth.get("session_hash"));
        // The login is handed over only once: after one successful read, the same call answers
        // valid=false again.
        assertEquals("success {valid=false}", dart.call("old_auth", "getAuth", null).toString());
    }

    @Test
    public void oldKeyboardHandsOverOneServersBindsOnce() {
        BindInfo bind = new BindInfo();
        bind.id = 4;
        bind.name = "greet";
        bind.textsJsonArray = "[\"hi\"]";
        // The database is opened for server 3, which is the server id the later lookup uses.
        CmdDatabase db = CmdDatabase.open(activity, 3);
        db.bindInfoDao().insertBind(bind);
        // findFreeId returns 5, one past the stored id 4.
        assertEquals(5, db.bindInfoDao().findFreeId());
        db.close();
        // The key is spelled "severId". Server 2 has no binds, so the answer is an empty list.
        assertEquals("success []", dart.call("old_keyboard", "getBinds", args("severId", 2)).toString());
        // A long server id finds the same binds as an int.
        List<?> binds = (List<?>) dart.call("old_keyboard", "getBinds", args("severId", 3L)).value;
        assertEquals(1, binds.size());
        Map<?, ?> first = (Map<?, ?>) binds.get(0);
        assertEquals(4, first.get("id"));
        assertEquals("greet", first.get("name"));
        assertEquals("[\"hi\"]", first.get("textsJsonArray"));
        // A second read for server 3 is empty, so the binds are handed over only once.
        assertEquals("success []", dart.call("old_keyboard", "getBinds", args("severId", 3)).toString());
    }

    @Test
    public void flavorDataAnswersLaterWithNoOaidOnThisMachine() {
        DartExecutor.Reply reply = dart.call("flavorChannel", "getData", null);
        idle();
        // The reply is filled only after the looper runs, and this machine gives no oaid.
        assertEquals("success {oaid=null}", reply.toString());
    }

    @Test
    public void preferHeadsetRoutesVoiceToABluetoothHeadsetAndReportsIt() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
        shadowOf(audio).setAvailableCommunicationDevices(Collections.singletonList(headset));
        shadowOf(audio).setInputDevices(Collections.singletonList(headset));
        // Start-up already reported the audio output as false, at index 0 of sent.
        assertEquals(dart.sent.get(0), "voice/audio.onAudioOutput");
        assertEquals(false, dart.sentArguments.get(0));
        dart.call("voice/audio", "setPreferHeadset", args("on", true));
        // Turning the preference on switches to communication mode, routes voice to the headset
        // and reports the headset's id as the voice input device.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(headset, audio.getCommunicationDevice());
        assertEquals(headset.getId(), dart.sentArguments.get(dart.sent.lastIndexOf("voice/audio.onVoiceInputDevice")));
        dart.call("voice/audio", "setPreferHeadset", args());
        // An empty argument map turns the preference off: the mode returns to normal and the
        // reported input device is 0.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(0, dart.sentArguments.get(dart.sent.lastIndexOf("voice/audio.onVoiceInputDevice")));
    }

    @Test
    public void audioOutputIsReportedUntilTheActivityIsDestroyed() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), true);
        idle();
        // A wired headset output is reported as true once the looper runs.
        assertEquals(true, dart.sentArguments.get(dart.sent.lastIndexOf("voice/audio.onAudioOutput")));
        controller.pause().stop().destroy();
        // sent is cleared so that only messages sent after destroy are counted.
        dart.sent.clear();
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_HEADSET).build(), true);
        idle();
        // A new headset added after destroy produces no output report.
        assertFalse(dart.sent.contains("voice/audio.onAudioOutput"));
    }

    @Test
    public void clipboardCodeIsReadOnceAndOnlyWhenCopiedAfterTheMark() throws Exception {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // This code is stamped one minute before the mark, so readNew ignores it and answers null.
        copy(clipboard, "111111", ShadowSystem.currentTimeMillis() - 60_000);
        dart.call("email_code_clipboard", "mark", null);
        assertEquals("success null", dart.call("email_code_clipboard", "readNew", null).toString());
        copy(clipboard, "482913", ShadowSystem.currentTimeMillis() + 1_000);
        assertEquals("success 482913", dart.call("email_code_clipboard", "readNew", null).toString());
        // A code is returned only once: the second read after success answers null.
        assertEquals("success null", dart.call("email_code_clipboard", "readNew", null).toString());
    }

    /** A clip as the system clipboard keeps it, stamped with the time it was copied. */
    private static void copy(ClipboardManager clipboard, String text, long at) throws Exception {
        ClipData clip = ClipData.newPlainText("code", text);
        clipboard.setPrimaryClip(clip);
        // The timestamp is set through reflection on the clip description, so the test controls
        // the copy time that readNew compares with the mark.
        clipboard.getPrimaryClipDescription().getClass().getMethod("setTimestamp", long.class)
                .invoke(clipboard.getPrimaryClipDescription(), at);
    }

    @Test
    public void livePreviewHandsASurfaceToNativeUntilReleased() {
        // A zero width answers null and records no native call, so calls.get(0) below belongs to
        // the valid create.
        assertEquals("success null", dart.call("live_preview", "create", args("width", 0, "height", 10)).toString());
        Object id = dart.call("live_preview", "create", args("width", 64, "height", 48)).value;
        assertEquals("livePreviewSurface " + id + " true", ShadowMain.calls.get(0));
        controller.pause();
        // Trimming memory while paused releases the surface (false). Resume hands over a new one
        // (true) and sends live_preview.reset with the same id.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.resume();
        assertEquals("livePreviewSurface " + id + " false", ShadowMain.calls.get(1));
        assertEquals("livePreviewSurface " + id + " true", ShadowMain.calls.get(2));
        assertEquals("live_preview.reset", dart.sent.get(dart.sent.size() - 1));
        assertEquals(id, dart.sentArguments.get(dart.sent.size() - 1));
        dart.call("live_preview", "release", args("id", id));
        // Release drops the surface again, and resize is not implemented.
        assertEquals("livePreviewSurface " + id + " false", ShadowMain.calls.get(3));
        assertEquals("notImplemented", dart.call("live_preview", "resize", null).status);
    }

    @Test
    public void huaweiReviewIsOfferedOnlyWithTheAppMarketAndAnswersWithItsResult() {
        // isAvailable answers false until an activity resolves the market's comment intent.
        assertEquals("success false", dart.call("rate_us_huawei", "isAvailable", null).toString());
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.huawei.appmarket";
        market.activityInfo.name = "GuideComment";
        Intent comment = new Intent("com.huawei.appmarket.intent.action.guidecomment").setPackage("com.huawei.appmarket");
        // Registering a resolver for that exact action and package makes isAvailable answer true.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(comment, market);
        assertEquals("success true", dart.call("rate_us_huawei", "isAvailable", null).toString());
        DartExecutor.Reply reply = dart.call("rate_us_huawei", "request", null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        // The reply carries the raw result code: RESULT_OK is -1.
        assertEquals("success -1", reply.toString());
    }
}
