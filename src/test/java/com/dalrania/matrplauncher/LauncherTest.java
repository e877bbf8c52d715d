/*
 * Covers the launcher's start-up and main screen under Robolectric with the in-process
 * LauncherServer. It checks the splash's first requests and login check, recovery from an
 * unreachable server, stories, the FAQ, the loading overlay and each branch of the play button.
 * Tests seed the server, start the launcher and inspect views by resource name together with the
 * server's request log, analytics and records. For the login tests the account must be signed in,
 * or its session changed, before startLauncher runs the check.
 */
package com.dalrania.matrplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.fragment.AuthFragment;
import com.dalrania.matrplauncher.fragment.CharacterFragment;
import com.dalrania.matrplauncher.fragment.DialogFragment;
import com.dalrania.matrplauncher.fragment.FaqFragment;
import com.dalrania.matrplauncher.fragment.LoadingFragment;
import com.dalrania.matrplauncher.fragment.MainFragment;
import com.dalrania.matrplauncher.fragment.ServerListFragment;
import com.dalrania.matrplauncher.fragment.SplashFragment;
import com.dalrania.matrplauncher.fragment.StoryFragment;

import launcherserver.LauncherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends LauncherTestBase {
    @Test
    public void splashLoadsTheMainDataAndTheLoginCheckThenOpensMain() throws Exception {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        signedInAs(account);
        startLauncher();
        // The splash is already gone when startLauncher returns; the main data comes first and the
        // login check second, in that order.
        assertFalse(shown(SplashFragment.class));
        assertTrue(server.requests.get(0).startsWith("main.json?"));
        // verifyAuth carries the stored account id and session hash as query parameters.
        assertTrue(server.requests.get(1).startsWith("verifyAuth?accountId=" + account.id + "&sessionHash=" + account.session));
        assertTrue(activity.getAuthManager().isAuthorized());
        // The FAQ address comes from the main data and is built on the server's base URL.
        assertEquals(server.base + "faq", activity.getNetworkDatabase().getFaqUrl());
    }

    @Test
    public void aSessionTheServerRefusesIsCleared() throws Exception {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        signedInAs(account);
        // Changing the server's session after signing in makes the stored hash stale, so
        // verifyAuth refuses it and the launcher drops its login.
        account.session = "another";
        startLauncher();
        assertFalse(activity.getAuthManager().isAuthorized());
    }

    @Test
    public void anUnreachableServerGetsTheRetryDialogAndRetryWorks() throws Exception {
        // The server is stopped before the activity exists, so the splash's first request fails;
        // the activity is built directly instead of through startLauncher.
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(DialogFragment.class));
        assertTrue(text("dialog_text").startsWith("Не удаётся установить соединение"));
        assertTrue(shown(SplashFragment.class));
        // A new server is started while the dialog is up, so the retry can reach it.
        server = new LauncherServer(18463);
        assertEquals("Повторить", text("dialog_negative_text"));
        // Here the negative button is the retry button.
        click("dialog_negative");
        waitFor(() -> shown(MainFragment.class));
        assertFalse(shown(DialogFragment.class));
    }

    @Test
    public void mainShowsTheChosenServerAndTheStories() throws Exception {
        readyToPlay();
        assertEquals("Центральный", text("serverinfo_name"));
        assertEquals("734", text("serverinfo_online"));
        assertEquals("Ivan_Petrov", text("serverinfo_person_name"));
        // select_layout is hidden once a server with a character is chosen.
        assertEquals(View.GONE, view("select_layout").getVisibility());
        assertEquals(3, ((RecyclerView) view("story_recycler")).getAdapter().getItemCount());
    }

    @Test
    public void aStoryOpensPagesAndIsReportedRead() throws Exception {
        startLauncher();
        RecyclerView strip = view("story_recycler");
        // The second story opens; next moves to the third, which is reported with storyRead, and a
        // further next past the end closes the viewer.
        strip.getChildAt(1).performClick();
        waitFor(() -> shown(StoryFragment.class));
        idle(300);
        assertEquals("Новость 2", text("story_caption_top"));
        click("story_next");
        assertEquals("Новость 3", text("story_caption_top"));
        // storyRead is checked straight after the click, with no wait.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("storyRead?storyId=3&")));
        click("story_next");
        idle(500);
        assertFalse(shown(StoryFragment.class));
    }

    @Test
    public void faqOpensAndListsTheQuestions() throws Exception {
        startLauncher();
        click("btn_faq");
        waitFor(() -> shown(FaqFragment.class));
        waitFor(() -> ((RecyclerView) view("faq_recycler")).getVisibility() == View.VISIBLE);
        assertEquals(2, ((RecyclerView) view("faq_recycler")).getAdapter().getItemCount());
        // Back closes the FAQ once its fade has run during the idle.
        activity.onBackPressed();
        idle(500);
        assertFalse(shown(FaqFragment.class));
        // Opened again while it fades out, it stays and takes the taps.
        click("btn_faq");
        // Back starts the fade and OpenUI reopens before any idle, so the screen must end shown
        // and still take taps.
        activity.onBackPressed();
        activity.OpenUI(FaqFragment.class);
        idle(500);
        assertTrue(shown(FaqFragment.class));
        View screen = view("faq_recycler");
        while (screen.getParent() != activity.getLauncherUI()) screen = (View) screen.getParent();
        assertTrue(screen.isClickable());
    }

    @Test
    public void theLoadingOverlayShowsWhileARequestWaits() throws Exception {
        startLauncher();
        // Past the overlay's 3 s, within the network's retry.
        server.delayMs = 3500;
        click("btn_faq");
        // At 1.5 s the overlay has not appeared; it shows later and hides once the delayed reply
        // arrives.
        idle(1500);
        assertFalse(shown(LoadingFragment.class));
        waitFor(() -> shown(LoadingFragment.class));
        waitFor(() -> !shown(LoadingFragment.class));
        assertEquals(View.VISIBLE, view("faq_recycler").getVisibility());
    }

    @Test
    public void playSendsASignedOutPlayerToTheLogin() throws Exception {
        startLauncher();
        click("btn_play");
        assertTrue(shown(AuthFragment.class));
    }

    @Test
    public void playStillAnswersWhenTheServerListIsBroken() throws Exception {
        // A servers answer that is not JSON must not stop play from reacting; signed out, it still
        // goes to the login.
        server.raw.put("servers", "<html>");
        startLauncher();
        click("btn_play");
        assertTrue(shown(AuthFragment.class));
    }

    @Test
    public void playWithNoServerChosenOpensTheServerList() throws Exception {
        // Signed in, but with no server chosen.
        signedInAs(server.addAccount("ivan@mail.example", "secret1"));
        startLauncher();
        click("btn_play");
        assertTrue(shown(ServerListFragment.class));
    }

    @Test
    public void playWithNoCharacterOpensCharacterCreation() throws Exception {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        account.selectedServer = 2;
        signedInAs(account);
        startLauncher();
        click("btn_play");
        assertTrue(shown(CharacterFragment.class));
    }

    /** Signed in, with a character on server 1 chosen. */
    private void readyToPlay() throws InterruptedException {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        account.selectedServer = 1;
        server.addCharacter(1, "Ivan_Petrov", "", 98, account);
        signedInAs(account);
        startLauncher();
    }

    @Test
    public void playStartsTheGame() throws Exception {
        readyToPlay();
        click("btn_play");
        // The game is started by its explicit component name.
        assertEquals("com.calledor.game/com.calledor.game.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().flattenToString());
    }

    @Test
    public void playOffersTheGamesInstallWhenItCantStart() throws Exception {
        readyToPlay();
        // checkActivities(true) makes starting an activity that cannot be resolved throw, so the
        // game launch fails and the install dialog appears.
        shadowOf(activity.getApplication()).checkActivities(true);
        click("btn_play");
        waitFor(() -> shown(DialogFragment.class));
        assertEquals("Для игры установите клиент.", text("dialog_text"));
        assertEquals("Установить", text("dialog_positive_text"));
        // Declining closes the dialog, and the next press of play offers it again.
        click("dialog_negative");
        idle(500);
        assertFalse(shown(DialogFragment.class));
        click("btn_play");
        waitFor(() -> shown(DialogFragment.class));
        // Turned off again so the browser intent for the install page can start.
        shadowOf(activity.getApplication()).checkActivities(false);
        click("dialog_positive");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.base + "client", browser.getDataString());
        // Confirming also sends an analytics event, checked here by its exact text.
        waitFor(() -> server.analytics.contains("Нажатие на кнопку в окне с промокодом"));
        // The browser was the only activity started by the confirm.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
