/*
 * Drives the launcher's screens end to end under Robolectric against an in-process LauncherServer.
 * Each test seeds accounts or characters on the server, starts the launcher, then clicks and types
 * into views looked up by resource name. It checks both the visible text and the server's records.
 * The helpers openEmailSignIn and next chain the steps: next only returns once the click has
 * produced a new server request, and then lets the reply reach the UI. Codes the server "mails"
 * are read back from server.mail, so the step that sends a code must run before the code is typed.
 */
package com.dalrania.matrplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.fragment.AuthFragment;
import com.dalrania.matrplauncher.fragment.CabinetFragment;
import com.dalrania.matrplauncher.fragment.CharacterFragment;
import com.dalrania.matrplauncher.fragment.DialogFragment;
import com.dalrania.matrplauncher.fragment.MainFragment;
import com.dalrania.matrplauncher.fragment.RecoverFragment;
import com.dalrania.matrplauncher.fragment.ServerListFragment;
import com.dalrania.matrplauncher.fragment.SettingsFragment;
import com.dalrania.matrplauncher.manager.AuthManager;
import com.dalrania.matrplauncher.structures.RecoverInfo;
import com.dalrania.matrplauncher.structures.ServerInfo;

import launcherserver.LauncherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherScreensTest extends LauncherTestBase {
    /**
     * The email form is reached through the cabinet; main_btn_email only exists once the auth
     * screen is shown, hence the wait between the two clicks.
     */
    private void openEmailSignIn() throws InterruptedException {
        click("btn_cabinet");
        waitFor(() -> shown(AuthFragment.class));
        click("main_btn_email");
    }

    /** Presses a continue button and waits for the server's answer. */
    private void next(String continueButton) throws InterruptedException {
        // Counted before the click, so the request the click itself triggers is what ends the
        // wait; counting afterwards could miss a fast request and leave the wait unsatisfied.
        int before = server.requests.size();
        click(continueButton);
        waitFor(() -> server.requests.size() > before);
        // A grown request log only means the call was sent; the idle gives the reply time to be
        // handled and drawn before the caller asserts on it.
        idle(800);
    }

    /**
     * An unknown address leads to registration: email, then the password pair, then the mailed
     * code, each step first failed on purpose and then passed.
     */
    @Test
    public void emailSignUpTakesTheMailedCodeAndSavesTheLogin() throws Exception {
        startLauncher();
        openEmailSignIn();
        type("email_layout_email_input", "new@mail.example");
        next("email_layout_continue");
        assertEquals("Регистрация", text("email_caption_1"));
        type("email_layout_pass_input", "secret1");
        // The repeat differs from the password, so the flow must stop at the password step with an
        // error instead of opening the code field.
        type("email_layout_repeat_pass_input", "secret2");
        next("email_layout_continue");
        assertEquals("Пароли не совпадают!", text("email_layout_repeat_pass_error_text"));
        type("email_layout_repeat_pass_input", "secret1");
        next("email_layout_continue");
        assertEquals(View.VISIBLE, view("email_layout_code").getVisibility());
        type("email_layout_code_input", "000000");
        next("email_layout_continue");
        assertEquals("Неверный код!", text("email_layout_code_error_text"));
        // server.mail holds the code last sent to each address, so the right code is read back
        // from the server rather than known in advance.
        type("email_layout_code_input", server.mail.get("new@mail.example"));
        next("email_layout_continue");
        waitFor(() -> !shown(AuthFragment.class));
        // Accounts are keyed by sign-in type and address, here "email:" plus the address.
        LauncherServer.Account account = server.accounts.get("email:new@mail.example");
        AuthManager auth = activity.getAuthManager();
        assertEquals(account.id, auth.getAccountId());
        assertEquals(account.session, auth.getSessionHash());
        // The login outlives the launcher.
        assertEquals(account.id, new AuthManager(activity).getAccountId());
    }

    /** On a Turkish phone, where "i" and "I" change case differently. */
    @Test
    @Config(qualifiers = "tr-rTR")
    public void emailLogInShowsAWrongPasswordOnItsField() throws Exception {
        // The stored address contains "i", so any locale-dependent case change of it under the
        // Turkish locale would stop it matching the account.
        server.addAccount("ivan@mail.example", "secret1");
        startLauncher();
        openEmailSignIn();
        // next still waits for a server request, so even a malformed address is expected to cause
        // one before the field shows its error.
        type("email_layout_email_input", "not-an-email");
        next("email_layout_continue");
        assertEquals("Введите правильный e-mail!", text("email_layout_email_error_text"));
        type("email_layout_email_input", "ivan@mail.example");
        next("email_layout_continue");
        assertEquals("Авторизация", text("email_caption_1"));
        type("email_layout_pass_input", "wrong");
        next("email_layout_continue");
        assertEquals("Неверный пароль!", text("email_layout_pass_error_text"));
        // A wrong password keeps the user on the auth screen, with the error on the password field
        // rather than elsewhere.
        assertTrue(shown(AuthFragment.class));
        type("email_layout_pass_input", "secret1");
        next("email_layout_continue");
        // Success is seen only through AuthManager; the auth screen may still be closing when this
        // passes.
        waitFor(() -> activity.getAuthManager().isAuthorized());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
        // addAccount returns the server's live record, so account.pass later shows the password
        // the server holds after the reset.
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        startLauncher();
        openEmailSignIn();
        type("email_layout_email_input", "ivan@mail.example");
        next("email_layout_continue");
        // The recover link is not the continue button, so next cannot be used and its
        // count-then-wait steps are repeated here.
        int before = server.requests.size();
        click("email_layout_pass_recover");
        waitFor(() -> server.requests.size() > before);
        idle(800);
        next("email_layout_continue");
        // The first code is kept to show that the resend click below did not replace it.
        String first = server.mail.get("ivan@mail.example");
        // The resend link waits out the server's timer.
        click("email_layout_code_send");
        // There is no wait after the click, so this checks only that no new code was sent at once.
        assertEquals(first, server.mail.get("ivan@mail.example"));
        type("email_layout_code_input", first);
        next("email_layout_continue");
        type("email_layout_pass_input", "newpass1");
        type("email_layout_repeat_pass_input", "newpass1");
        next("email_layout_continue");
        waitFor(() -> activity.getAuthManager().isAuthorized());
        // The reset changes the server's record in place, which is why the local account object
        // sees the new password.
        assertEquals("newpass1", account.pass);
    }

    @Test
    public void googleAndVkSignInPassTheirTokensToTheServer() throws Exception {
        startLauncher();
        click("btn_cabinet");
        waitFor(() -> shown(AuthFragment.class));
        click("main_btn_google");
        // The shadow records activities started for a result and lets the test answer them in
        // place of a real sign-in.
        ShadowActivity shadow = shadowOf(activity);
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        // Cancelled: nobody signs in.
        shadow.receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in must end in a dialog and leave the user signed out.
        waitFor(() -> shown(DialogFragment.class));
        assertFalse(activity.getAuthManager().isAuthorized());
        // The dialog is closed first so the second attempt starts from the auth screen.
        click("dialog_positive");
        click("main_btn_google");
        // The idToken extra reaches the server, which keys the new account as "google:" plus the
        // token, as the lookup below shows.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "google-token"));
        waitFor(() -> activity.getAuthManager().isAuthorized());
        assertEquals(server.accounts.get("google:google-token").id, activity.getAuthManager().getAccountId());

        // Clearing the login and reopening the auth screen by hand returns to the signed-out state
        // without restarting, so the VK flow runs on the same activity and shadow.
        activity.getAuthManager().clearAuthData();
        ((AuthFragment) activity.GetUI(AuthFragment.class)).showAuth();
        idle(500);
        click("main_btn_vk");
        // VK accounts are keyed by the email extra, not by the access token, as the lookup below
        // shows.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("email", "vk@mail.example"));
        waitFor(() -> activity.getAuthManager().isAuthorized());
        assertEquals(server.accounts.get("vk:vk@mail.example").id, activity.getAuthManager().getAccountId());
    }

    @Test
    @Config(qualifiers = "tr-rTR")
    public void settingsShowTheAccountAndLogOutAfterConfirming() throws Exception {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        // signedInAs comes before startLauncher so the stored login is in place when the launcher
        // checks it.
        signedInAs(account);
        startLauncher();
        click("btn_settings");
        waitFor(() -> shown(SettingsFragment.class));
        // account_text is filled only after the account details arrive, hence waiting on its
        // value, not just on the screen.
        waitFor(() -> "ivan@mail.example".equals(text("account_text")));
        assertEquals(View.VISIBLE, view("btn_changepass").getVisibility());
        click("btn_social_vk");
        // The VK social button opens the server's socialVk address, built on server.base.
        assertEquals(server.base + "socialVk", shadowOf(activity).getNextStartedActivity().getDataString());
        click("btn_logout");
        waitFor(() -> shown(DialogFragment.class));
        // Choosing the negative button must cancel the logout and keep the session.
        click("dialog_negative");
        assertTrue(activity.getAuthManager().isAuthorized());
        click("btn_logout");
        waitFor(() -> shown(DialogFragment.class));
        click("dialog_positive");
        waitFor(() -> !activity.getAuthManager().isAuthorized());
        // A confirmed logout also ends the session on the server, which clears the record's
        // session field.
        assertNull(account.session);
        waitFor(() -> !shown(SettingsFragment.class));
    }

    @Test
    public void aDialogHidesTheButtonItHasNoLabelFor() throws Exception {
        startLauncher();
        ((DialogFragment) activity.GetUI(DialogFragment.class)).showDialog(R.drawable.ic_launcher_alert, "Готово", "Понятно", null, v -> {}, null);
        idle(500);
        assertEquals(View.VISIBLE, view("dialog_positive").getVisibility());
        assertEquals(View.GONE, view("dialog_negative").getVisibility());
    }

    @Test
    public void anAccountTypeTheLauncherDoesntKnowLeavesSettingsRunning() throws Exception {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        // A sign-in type the launcher has no case for; settings must keep running with it.
        account.type = "apple";
        signedInAs(account);
        startLauncher();
        click("btn_settings");
        // Nothing visible changes to wait on, so the wait is on the accountDetails request itself.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("accountDetails?")));
        idle(500);
        assertTrue(shown(SettingsFragment.class));
        // For the unknown type the account block is left INVISIBLE.
        assertEquals(View.INVISIBLE, view("account_layout").getVisibility());
    }

    @Test
    public void settingsChangeThePassword() throws Exception {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        signedInAs(account);
        startLauncher();
        click("btn_settings");
        // view can return null before settings are drawn, so it is checked before getVisibility.
        waitFor(() -> view("btn_changepass") != null && view("btn_changepass").getVisibility() == View.VISIBLE);
        click("btn_changepass");
        waitFor(() -> shown(AuthFragment.class));
        // The old password is confirmed first, then the new pair, both in the same email form.
        type("email_layout_pass_input", "secret1");
        next("email_layout_continue");
        type("email_layout_pass_input", "better1");
        type("email_layout_repeat_pass_input", "better1");
        next("email_layout_continue");
        waitFor(() -> !shown(AuthFragment.class));
        assertEquals("better1", account.pass);
    }

    @Test
    public void cabinetShowsTheServerAndTheCharactersStats() throws Exception {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        // Server 3 is chosen and holds the character, so the cabinet shows that server's data.
        account.selectedServer = 3;
        LauncherServer.Character character = server.addCharacter(3, "Ivan_Petrov", "", 98, account);
        character.level = 7;
        character.money = 1500000;
        character.frak = "Полиция";
        character.rank = 2;
        signedInAs(account);
        startLauncher();
        click("btn_cabinet");
        waitFor(() -> shown(CabinetFragment.class) && !shown(MainFragment.class));
        // Stats arrive after the screen opens; waiting on the money prefix makes sure they are
        // filled before the exact checks.
        waitFor(() -> text("info_money").startsWith("Денег:"));
        assertEquals("Южный", text("serverinfo_name"));
        assertEquals("LvL: 7", text("info_level"));
        // 1500000 is shown grouped by threes with spaces: 1 500 000.
        assertEquals("Денег: 1 500 000", text("info_money"));
        assertEquals("Фракция: Полиция. Ранг: 2", text("info_fraction"));
        // The server's 0xRRGGBB colour tints opaque.
        assertEquals(0xFF8B1F3A, ((PorterDuffColorFilter) ((ImageView) view("server_background")).getColorFilter()).getColor());
        click("btn_back");
        waitFor(() -> shown(MainFragment.class) && !shown(CabinetFragment.class));
        // After going back to main, the background keeps the same opaque tint from the chosen
        // server.
        assertEquals(0xFF8B1F3A, ((PorterDuffColorFilter) ((ImageView) view("server_background")).getColorFilter()).getColor());
    }

    @Test
    public void pickingAServerSignedOutAsksForTheLogin() throws Exception {
        startLauncher();
        click("select_server_layout");
        waitFor(() -> shown(ServerListFragment.class));
        // The list fills asynchronously; the wait ends once the server's two servers are in the
        // adapter.
        waitFor(() -> ((RecyclerView) view("serverlist_recycler")).getAdapter().getItemCount() == 2);
        // The recommended server is shown apart from the list, in its own layout.
        assertEquals("Центральный", text("server_recommend_name"));
        click("server_recommend_layout");
        // Picking while signed out opens the login and closes the list.
        waitFor(() -> shown(AuthFragment.class) && !shown(ServerListFragment.class));
    }

    @Test
    public void pickingAServerSelectsItAndRefreshesMain() throws Exception {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        signedInAs(account);
        startLauncher();
        click("select_server_layout");
        waitFor(() -> ((RecyclerView) view("serverlist_recycler")).getAdapter().getItemCount() == 2);
        ((RecyclerView) view("serverlist_recycler")).getChildAt(1).performClick();
        waitFor(() -> !shown(ServerListFragment.class));
        assertEquals(3, account.selectedServer);
        waitFor(() -> "Южный".equals(text("serverinfo_name")));
    }

    /**
     * Signed in with server 2 chosen and no character there, so play opens character creation; the
     * idle lets that screen finish appearing.
     */
    private void toCharacterCreation() throws InterruptedException {
        LauncherServer.Account account = server.addAccount("ivan@mail.example", "secret1");
        account.selectedServer = 2;
        signedInAs(account);
        startLauncher();
        click("btn_play");
        waitFor(() -> shown(CharacterFragment.class));
        idle(500);
    }

    @Test
    public void aNewCharacterIsMadeThroughTheServersSteps() throws Exception {
        toCharacterCreation();
        // A one-letter lowercase first name is invalid, while the surname field capitalises what
        // is typed, as the next assert checks.
        type("char_layout_nickname_input", "i");
        type("char_layout_nickname_input2", "petrov");
        assertEquals("Petrov", text("char_layout_nickname_input2"));
        next("char_layout_continue");
        assertEquals("Имя и фамилия латиницей, с заглавной буквы!", text("char_layout_nickname_error_text"));
        type("char_layout_nickname_input", "Ivan");
        next("char_layout_continue");
        assertEquals(View.VISIBLE, view("char_layout_sex").getVisibility());
        // Continuing with no sex chosen marks the male tile with the error background.
        next("char_layout_continue");
        assertEquals(R.drawable.auth_bg_error, shadowOf(((ImageView) view("char_layout_sex_bg_male")).getDrawable()).getCreatedFromResId());
        click("char_layout_sex_male");
        // One press of the right arrow changes the skin, which the saved character below reflects.
        click("char_layout_skin_right");
        next("char_layout_continue");
        // The rules checkbox shows the error drawable until it is ticked.
        assertEquals(R.drawable.checkbox_launcher_error, shadowOf(((CheckBox) view("char_layout_rules_checkbox")).getButtonDrawable()).getCreatedFromResId());
        click("char_layout_rules_checkbox");
        next("char_layout_continue");
        waitFor(() -> !shown(CharacterFragment.class));
        // The character is stored under first and last name joined by an underscore.
        LauncherServer.Character made = server.server(2).characters.get("Ivan_Petrov");
        assertEquals(97, made.skin);
        waitFor(() -> "Ivan_Petrov".equals(text("serverinfo_person_name")));
    }

    @Test
    public void anOldCharacterIsTakenBackWithItsPasswordAndTheMailedCode() throws Exception {
        // A character on server 2 with a password and no owner; taking it back needs that password
        // and then a mailed code.
        LauncherServer.Character old = server.addCharacter(2, "Ivan_Petrov", "oldpass", 71, null);
        toCharacterCreation();
        type("char_layout_nickname_input", "Ivan");
        type("char_layout_nickname_input2", "Petrov");
        next("char_layout_continue");
        assertEquals(View.VISIBLE, view("char_layout_pass").getVisibility());
        type("char_layout_pass_input", "guess");
        next("char_layout_continue");
        assertEquals("Неверный пароль персонажа!", text("char_layout_pass_error_text"));
        type("char_layout_pass_input", "oldpass");
        next("char_layout_continue");
        // The code is sent to the signed-in account's address and read back from server.mail.
        type("char_layout_code_input", server.mail.get("ivan@mail.example"));
        next("char_layout_continue");
        waitFor(() -> !shown(CharacterFragment.class));
        // The taken-back character now belongs to the signed-in account.
        assertEquals(server.accounts.get("email:ivan@mail.example").id, old.owner);
    }

    @Test
    public void recoverListsTheCharactersAndReportsTheOneConfirmed() throws Exception {
        startLauncher();
        // RecoverFragment is fed local data directly, so no server reply is involved; the chosen
        // entry is caught in a one-element array, which the lambda may assign.
        ServerInfo server1 = new ServerInfo();
        server1.id = 1;
        server1.colorBackground = 0x7C33D9;
        RecoverInfo first = new RecoverInfo();
        first.name = "Ivan_Petrov";
        first.level = 12;
        first.money = 25000;
        RecoverInfo second = new RecoverInfo();
        second.name = "Petr_Ivanov";
        RecoverInfo[] chosen = new RecoverInfo[1];
        ((RecoverFragment) activity.GetUI(RecoverFragment.class)).showRecover(server1, new ArrayList<>(Arrays.asList(first, second)), info -> chosen[0] = info);
        idle(800);
        // The caption is built from the server id, here #1.
        assertEquals("Сервер: #1", text("server_name"));
        RecyclerView list = view("char_list_recycler");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Денег: 25 000", text("item_money"));
        // Clicking a row asks for confirmation; only the positive answer passes the entry to the
        // callback and closes the screen.
        list.getChildAt(0).performClick();
        waitFor(() -> shown(DialogFragment.class));
        click("dialog_positive");
        waitFor(() -> !shown(RecoverFragment.class));
        assertEquals(first, chosen[0]);
    }
}
