/*
 * Opens each menu screen through its manager on the shared game activity, presses its controls
 * through the window, and checks both the artwork shown and the calls sent to the engine. Each
 * test begins with shown(), which proves the screen's root view is visible before anything is
 * tapped. The bank-machine amount rule is tested twice: once through its static check alone and
 * once end to end through the tabs. Fragment-based screens are inspected through the support
 * fragment manager by their tag.
 */
package com.nvidia.devtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bankomattabs.AmountTab;
import android.widget.LinearLayout;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.ui.BaseHud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * These shadows record each menu's call to the engine as a string in EngineCalls.calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.UserMenu.class, EngineCalls.Bankomat.class, EngineCalls.EventOffer.class, EngineCalls.DailyBonus.class, EngineCalls.RentMenu.class, EngineCalls.GameClub.class})
public class MenusTest extends GameTestBase {
    private int art(String name) {
        // Returns the resource id that the view's drawable was created from, so an image can be
        // compared with an R.drawable constant.
        return shadowOf(((ImageView) view(name)).getDrawable()).getCreatedFromResId();
    }

    private void shown(BaseHud screen) {
        screen.show();
        // A screen that was built but not made visible would make every later tap miss.
        assertEquals(View.VISIBLE, screen.rootView.getVisibility());
    }

    @Test
    public void theEventOfferSendsTheOfferPickedOrNone() {
        shown(activity.getEventOfferManager());
        assertEquals(activity.getResources().getIdentifier("event_offers_bg", "drawable", activity.getPackageName()), art("bg"));
        // Picking an offer sends its number and closes the screen, so the screen is shown again
        // before the close button is tested.
        tap("button_1");
        assertFalse(activity.getEventOfferManager().isCreated());
        shown(activity.getEventOfferManager());
        tap("close");
        // Closing without a pick is reported as offer -1.
        assertEquals(Arrays.asList("selectOffer 1", "selectOffer -1"), EngineCalls.calls);
    }

    @Test
    public void theDailyBonusShowsEachDaysStateAndTakesTheBonus() {
        shown(activity.getDailyBonusManager());
        LinearLayout day = (LinearLayout) view("db_bg_3");
        int[] states = {R.drawable.dailybonus_bg_default, R.drawable.dailybonus_bg_blocked, R.drawable.dailybonus_bg_filled};
        // States 0, 1 and 2 map, in order, to the default, blocked and filled day backgrounds.
        for (int state = 0; state < 3; state++) {
            activity.getDailyBonusManager().setDayBackground(day, state);
            assertEquals(states[state], shadowOf(day.getBackground()).getCreatedFromResId());
        }
        tap("db_button_get");
        assertEquals(Arrays.asList("DailyBonus 1"), EngineCalls.calls);
        // Back closes the daily bonus screen itself and leaves the activity running.
        activity.onBackPressed();
        assertFalse(activity.getDailyBonusManager().isCreated());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRentMenuShowsItsArrowsTheRightWayAndSendsEachAction() {
        shown(activity.getRentMenuManager());
        assertEquals(R.drawable.rentmenu_next, art("rm_button_next"));
        assertEquals(R.drawable.rentmenu_back, art("rm_button_back"));
        // Each button sends its own action code: next 1, back 0, select 3 and close 2; close also
        // removes the screen.
        tap("rm_button_next");
        tap("rm_button_back");
        tap("rm_button_select");
        tap("rm_button_close");
        assertEquals(Arrays.asList("RentMenu 1", "RentMenu 0", "RentMenu 3", "RentMenu 2"), EngineCalls.calls);
        assertFalse(activity.getRentMenuManager().isCreated());
    }

    @Test
    public void theGameClubSendsTheGamePickedOrItsClose() {
        shown(activity.getGameClubManager());
        assertEquals(R.drawable.gameclub_game9_image, art("game_bg_image_9"));
        // A game button sends its number, and close sends 0 and removes the screen.
        tap("gc_button_3");
        tap("gc_button_9");
        tap("gc_button_close");
        assertEquals(Arrays.asList("GameClub 3", "GameClub 9", "GameClub 0"), EngineCalls.calls);
        assertFalse(activity.getGameClubManager().isCreated());
    }

    @Test
    public void theBankMachineSendsAnOperationOnlyWithARightAmount() {
        shown(activity.getBankomatManager());
        // Lets the tab list lay out its rows, since taps below use their children.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView tabs = (RecyclerView) view("bnk_tabs");
        assertEquals(5, tabs.getAdapter().getItemCount());
        ((EditText) view("bnk_tab_amount")).setText("0");
        // An amount of 0 fails the check, so an error is shown and nothing reaches the engine.
        tap("bnk_tab_confirm");
        assertEquals("Введите сумму от 1 до 100 000 000", ((TextView) view("bnk_tab_error")).getText().toString());
        ((EditText) view("bnk_tab_amount")).setText("2500");
        // A valid amount on the first tab is sent as operation 1 with player 0.
        tap("bnk_tab_confirm");
        // The third tab needs a player id as well as an amount, so 700 alone is rejected with an
        // error.
        tap(tabs.getChildAt(2));
        ((EditText) view("bnk_tab_amount")).setText("700");
        tap("bnk_tab_confirm");
        assertEquals("Введите ID игрока", ((TextView) view("bnk_tab_error")).getText().toString());
        ((EditText) view("bnk_tab_player")).setText("42");
        // With player 42 filled in, that tab sends operation 3 with the player and the amount.
        tap("bnk_tab_confirm");
        // Closing sends an all-zero operation and removes the screen.
        tap("bnk_close");
        assertEquals(Arrays.asList("Bankomat 1 0 2500", "Bankomat 3 42 700", "Bankomat 0 0 0"), EngineCalls.calls);
        assertFalse(activity.getBankomatManager().isCreated());
    }

    @Test
    public void bankAmountsAreWholeNumbersWithinTheLimit() {
        // A null result means the input is accepted; 100 000 000 is the largest amount allowed.
        assertEquals(null, AmountTab.check("100000000", "", false));
        assertTrue(AmountTab.check("100000001", "", false) != null);
        assertTrue(AmountTab.check("-5", "", false) != null);
        assertTrue(AmountTab.check("12.5", "", false) != null);
        assertTrue(AmountTab.check("", "", false) != null);
        // When the third argument is true, an empty player field is rejected even though the
        // amount is valid.
        assertTrue(AmountTab.check("10", "", true) != null);
        assertEquals(null, AmountTab.check("10", "7", true));
    }

    private String page() {
        // The user menu puts its page in a fragment tagged "#usermenu"; the method returns null
        // when no such fragment exists.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if ("#usermenu".equals(fragment.getTag())) return fragment.getClass().getSimpleName();
        }
        return null;
    }

    @Test
    public void theUserMenuShowsItsPagesAndSwitchesBetweenThem() {
        com.nornerel.core.ui.usermenu.UserMenuManager menu = activity.getUserMenuManager();
        menu.show();
        menu.showMenuPage(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("MenuPage0Fragment", page());
        menu.showMenuPage(2);
        // The looper is moved on by 300 ms before the page is read again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("MenuPage2Fragment", page());
        assertEquals("Помощь", ((TextView) view("usermenu_page_title")).getText().toString());
        android.widget.LinearLayout buttons = (android.widget.LinearLayout) view("usermenu_page_buttons");
        // The second button on page 2 sends "UserMenu 2", closes the menu and removes its page
        // fragment.
        tap(buttons.getChildAt(1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("UserMenu 2"), EngineCalls.calls);
        assertFalse(menu.isCreated());
        assertEquals(null, page());
        menu.show();
        // Asking for page 5 leaves the menu uncreated.
        menu.showMenuPage(5);
        assertFalse(menu.isCreated());
    }
}
