/*
 * Walks the launcher's MainActivity through a full session under Robolectric, using
 * LauncherTestBase for the activity field, the local server and the idle, click, type and view
 * helpers. Each step names a view to click or type into, idles for as long as that screen needs,
 * and screen() saves the window as a PNG and prints what the topmost screen shows. The sign-up
 * reads the mailed code back from the server's mail map, and the requests the server saw are
 * printed at the end.
 */
package example;

import android.view.View;

import com.dalrania.matrplauncher.LauncherTestBase;
import com.dalrania.matrplauncher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's launcher start: the launcher server stand-in on 127.0.0.1, then the launcher's
 * activity as a phone starts it; each screen it reaches is saved under target/ and what it shows
 * is printed. Run by name:
 * mvn -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart extends LauncherTestBase {
    @Test
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The short idle catches the splash; the longer one that follows lets the main screen
        // replace it.
        idle(300);
        screen("launcher-splash");
        idle(3000);
        screen("launcher-main");
        clickParent("story_item_image");
        idle(1500);
        screen("launcher-story");
        click("story_next");
        idle(1000);
        screen("launcher-story-2");
        activity.onBackPressed();
        idle(1000);
        click("btn_faq");
        idle(1500);
        screen("launcher-faq");
        activity.onBackPressed();
        idle(1000);
        click("btn_play");
        idle(1500);
        screen("launcher-play");

        // Signing up by e-mail, with the code the server mailed.
        click("main_btn_email");
        idle(800);
        type("email_layout_email_input", "player@mail.example");
        click("email_layout_continue");
        idle(1500);
        type("email_layout_pass_input", "secret1");
        type("email_layout_repeat_pass_input", "secret1");
        click("email_layout_continue");
        idle(1500);
        // The code is looked up in server.mail by the address typed above, so both must be exactly
        // the same string, or get finds nothing.
        type("email_layout_code_input", server.mail.get("player@mail.example"));
        screen("launcher-signup");
        click("email_layout_continue");
        idle(2500);
        click("select_server_layout");
        idle(2000);
        screen("launcher-servers");
        click("server_recommend_layout");
        idle(2500);
        click("btn_play");
        idle(1500);
        type("char_layout_nickname_input", "Ivan");
        type("char_layout_nickname_input2", "Petrov");
        click("char_layout_continue");
        idle(1500);
        click("char_layout_sex_male");
        click("char_layout_rules_checkbox");
        screen("launcher-character");
        click("char_layout_continue");
        idle(2500);
        screen("launcher-main-signed-in");
        click("btn_cabinet");
        idle(2500);
        screen("launcher-cabinet");
        click("btn_settings");
        idle(2000);
        screen("launcher-settings");
        System.out.println("server saw: " + server.requests);
    }

    /** A list row takes the click on its root. */
    void clickParent(String idName) {
        ((View) view(idName).getParent()).performClick();
    }

    /**
     * Saves the whole window, then prints only the launcher UI's last child, which is taken as the
     * topmost screen because later children draw over earlier ones.
     */
    void screen(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Start.save(root, "target/" + name + ".png");
        List<String> texts = new ArrayList<>();
        // The topmost screen's texts.
        Start.collect(activity.getLauncherUI().getChildAt(activity.getLauncherUI().getChildCount() - 1), texts);
        System.out.println(name + " shows: " + texts);
    }
}
