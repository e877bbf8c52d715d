/*
 * Boots the Flutter-hosting MainActivity under Robolectric as a launcher would, then acts as the
 * Dart side: it calls each platform channel method through the engine's DartExecutor and prints
 * every reply. After startGame it plays the system's part by firing the game SurfaceView's created
 * and changed callbacks. It then saves the screen again and prints what the app sent to Dart. The
 * static call, save and collect helpers are also used by GameStart and LauncherStart.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calledor.core.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: the app as a phone starts it (the manifest's Application and launcher
 * activity), idled, its screen saved as target/start.png and its channels printed; then the host's
 * part calls each channel and the replies are printed. Run by name:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The Application is built from the manifest, so its class name shows which one
        // Robolectric chose.
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        save(activity.getWindow().getDecorView(), "target/start.png");
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : " (running)"));
        System.out.println("channels: " + dart.channels());

        // The host's part (Dart) calls the channels.
        call(dart, "device_info", "getFreeSpace", null);
        call(dart, "device_info", "getGpuName", null);
        call(dart, "device_info", "getDnsInfo", null);
        call(dart, "device_info", "setSkiaGpus", "Rogue GM, Mali-G52");
        call(dart, "old_auth", "getAuth", null);
        call(dart, "old_keyboard", "getBinds", Collections.singletonMap("severId", 1));
        // The reply is kept so it can be printed again after the game surface comes up and the
        // looper idles.
        DartExecutor.Reply flavor = call(dart, "flavorChannel", "getData", null);
        // 16 / 9.0 is a double division, 1.777..., where 16 / 9 would give the int 1.
        call(dart, "aspectRatioChannel", "setAspectRatio", Collections.singletonMap("aspectRatio", 16 / 9.0));
        call(dart, "aspectRatioChannel", "getAspectRatio", null);
        call(dart, "voice/audio", "setPreferHeadset", Collections.singletonMap("on", true));
        call(dart, "email_code_clipboard", "mark", null);
        call(dart, "email_code_clipboard", "readNew", null);
        Map<String, Object> size = new HashMap<>();
        size.put("width", 64);
        size.put("height", 48);
        // create puts the new preview's id in the reply's value, and release below needs that id
        // to name the same preview.
        Object id = call(dart, "live_preview", "create", size).value;
        call(dart, "live_preview", "release", Collections.singletonMap("id", id));
        call(dart, "rate_us_huawei", "isAvailable", null);
        call(dart, "gameChannel", "startGame", null);
        // The system's part: the game surface comes up.
        FrameLayout root = activity.findViewById(com.calledor.core.R.id.main_fl_root);
        // The game view is taken as the root's last child, so startGame must already have added it
        // there.
        SurfaceView game = (SurfaceView) root.getChildAt(root.getChildCount() - 1);
        // Robolectric's fake holder does not fire these callbacks by itself, so the test calls
        // each registered one: created first, then changed with format 0 and the root's laid-out
        // size.
        for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(game.getHolder());
            callback.surfaceChanged(game.getHolder(), 0, root.getWidth(), root.getHeight());
        }
        call(dart, "gameChannel", "eglState", null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        System.out.println("flavorChannel.getData answered: " + flavor);
        save(activity.getWindow().getDecorView(), "target/start-game.png");
        System.out.println("sent to Dart: " + dart.sent);
    }

    /**
     * Sends one method call on the named channel, prints channel.method, the arguments when they
     * are not null, and the reply, and then returns the reply so callers can read its value.
     */
    static DartExecutor.Reply call(DartExecutor dart, String channel, String method, Object arguments) {
        DartExecutor.Reply reply = dart.call(channel, method, arguments);
        System.out.println(channel + "." + method + (arguments != null ? " " + arguments : "") + " -> " + reply);
        return reply;
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its laid-out size and writes it as a lossless
     * PNG. A view that is not laid out yet has width or height 0, and createBitmap throws on that.
     * The target folder must already exist, because FileOutputStream does not create it.
     */
    static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + path + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }

    /** The texts a view and its shown children show, in drawing order. */
    static void collect(View view, List<String> texts) {
        // A hidden or gone view skips its whole subtree, so no text inside it is counted.
        if (view.getVisibility() != View.VISIBLE) return;
        // Texts that are blank after trimming are left out, but the ones kept are added untrimmed.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
