/*
 * Robolectric shadows for the game screens' engine-bound methods: each @Implementation replaces
 * the manager's own method and appends one line to the shared calls list, naming the call and its
 * arguments. A test class turns on only the shadows listed in its @Config, so methods it leaves
 * out run as usual. Tests compare calls with an exact list, so this list, shared by every shadow
 * and every test, must be empty at each test's start for those comparisons to hold. Voice also
 * keeps state in static fields, which likewise persists from one test to the next.
 */
package com.nvidia.devtech;

import com.nornerel.core.raknet.RakNetClient;
import com.nornerel.core.ui.hud.ChatManager;
import com.nornerel.core.ui.hud.HudManager;
import com.nornerel.core.ui.hud.SpeedometerManager;
import com.nornerel.core.ui.noty.NotyManager;
import com.nornerel.core.ui.tab.TabManager;
import com.nornerel.core.ui.usermenu.UserMenuManager;
import com.nornerel.core.ui.settingsdialog.SettingsDialogManager;
import com.nornerel.core.ui.voice.DialogVoiceSettings;
import com.nornerel.core.ui.audiosystem.AudioMenuManager;
import com.nornerel.core.ui.audiosystem.AudioSelectManager;
import com.nornerel.core.ui.bankomat.BankomatManager;
import com.nornerel.core.ui.casino.AppleManager;
import com.nornerel.core.ui.casino.BinaryManager;
import com.nornerel.core.ui.casino.RouletteManager;
import com.nornerel.core.ui.dailybonus.DailyBonusManager;
import com.nornerel.core.ui.donate.DonateManager;
import com.nornerel.core.ui.family.FamilyManager;
import com.nornerel.core.ui.fraction.FractionManager;
import com.nornerel.core.ui.dialog.DialogManager;
import com.nornerel.core.ui.eventoffer.EventOfferManager;
import com.nornerel.core.ui.gameclub.GameClubManager;
import com.nornerel.core.ui.rentmenu.RentMenuManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** The engine's part in tests: each call that the screens make into native code is recorded. */
public final class EngineCalls {
    /**
     * Entries are kept in call order, and each begins with a name, so tests can match them as
     * whole strings.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Records each HUD press by method name, with the button id where the method has one.
     */
    @Implements(HudManager.class)
    public static class Hud {
        @Implementation
        protected void onDonateButtonPressed() {
            calls.add("onDonateButtonPressed");
        }

        @Implementation
        protected void onWeaponClicked() {
            calls.add("onWeaponClicked");
        }

        @Implementation
        protected void onButtonClicked(int id) {
            calls.add("onButtonClicked " + id);
        }

        @Implementation
        protected void onVoiceClicked() {
            calls.add("onVoiceClicked");
        }

        @Implementation
        protected void onBattlePassButtonPressed() {
            calls.add("onBattlePassButtonPressed");
        }
    }

    @Implements(ChatManager.class)
    public static class Chat {
        @Implementation
        protected void onChatInputEnd(byte[] data) {
            // The chat text arrives as bytes, and windows-1251 decoding turns them back into
            // readable Cyrillic for the assertion.
            calls.add("onChatInputEnd " + new String(data, Charset.forName("windows-1251")));
        }

        @Implementation
        protected void setChatInputOpen(int state) {
            calls.add("setChatInputOpen " + state);
        }
    }

    @Implements(SpeedometerManager.class)
    public static class Speedometer {
        @Implementation
        protected void onSpeedometerClicked(int elementId) {
            // Speedometer element ids are recorded just as passed.
            calls.add("onSpeedometerClicked " + elementId);
        }
    }

    @Implements(NotyManager.class)
    public static class Noty {
        @Implementation
        protected void OnNotyResponse(int id, int response) {
            // Keeps the notification id and the response code, in that order.
            calls.add("OnNotyResponse " + id + " " + response);
        }
    }

    @Implements(TabManager.class)
    public static class Tab {
        @Implementation
        protected void OnClickPlayer(int id) {
            // Keeps the id of the clicked player.
            calls.add("OnClickPlayer " + id);
        }
    }

    @Implements(RakNetClient.class)
    public static class RakNet {
        @Implementation
        protected void sendRPC(int rpc, long stream, int priority, int reliability) {
            // The stream argument is left out of the record, so tests match only the RPC id,
            // priority and reliability.
            calls.add("sendRPC " + rpc + " " + priority + " " + reliability);
        }
    }

    @Implements(EventOfferManager.class)
    public static class EventOffer {
        @Implementation
        protected void selectOffer(int offerIndex) {
            // Keeps the index of the chosen offer.
            calls.add("selectOffer " + offerIndex);
        }
    }

    /**
     * DailyBonus, RentMenu and GameClub all replace a method named SendResponse; the prefix on
     * each line tells them apart.
     */
    @Implements(DailyBonusManager.class)
    public static class DailyBonus {
        @Implementation
        protected void SendResponse(int days) {
            calls.add("DailyBonus " + days);
        }
    }

    @Implements(RentMenuManager.class)
    public static class RentMenu {
        @Implementation
        protected void SendResponse(int action) {
            calls.add("RentMenu " + action);
        }
    }

    @Implements(GameClubManager.class)
    public static class GameClub {
        @Implementation
        protected void SendResponse(int exitCode) {
            calls.add("GameClub " + exitCode);
        }
    }

    @Implements(BankomatManager.class)
    public static class Bankomat {
        @Implementation
        protected void SendResponse(int action, int state, int cash) {
            // Keeps action, state and cash, in that order.
            calls.add("Bankomat " + action + " " + state + " " + cash);
        }
    }

    @Implements(AudioMenuManager.class)
    public static class AudioMenu {
        @Implementation
        protected void onPressedButton(int itemIdx) {
            // Keeps the menu button index, which AudioTest expects as 1, 4 and 6.
            calls.add("onPressedButton " + itemIdx);
        }
    }

    @Implements(AudioSelectManager.class)
    public static class AudioSelect {
        @Implementation
        protected void onSelectedItem(int mode, int idx) {
            // Keeps the mode and then the index, e.g. onSelectedItem 0 2.
            calls.add("onSelectedItem " + mode + " " + idx);
        }
    }

    @Implements(UserMenuManager.class)
    public static class UserMenu {
        @Implementation
        protected void OnResponse(int i) {
            calls.add("UserMenu " + i);
        }
    }

    @Implements(SettingsDialogManager.class)
    public static class Settings {
        @Implementation
        protected void onSettingChangeInt(int type, int value) {
            // Int and bool setting changes use separate names, so a test can tell which path ran;
            // both keep the type and then the value.
            calls.add("onSettingChangeInt " + type + " " + value);
        }

        @Implementation
        protected void onSettingChangeBool(int type, boolean value) {
            calls.add("onSettingChangeBool " + type + " " + value);
        }
    }

    /** The engine's voice chat: player 3 is there and speaks, at 60 % and not muted until told. */
    @Implements(DialogVoiceSettings.class)
    public static class Voice {
        /**
         * Starts true and follows setVoiceActive; because it is static, a change made in one test
         * carries into the next unless it is reset.
         */
        static boolean active = true;
        /**
         * Starts false and follows setPlayerMuted, the same for every player since the index is
         * ignored.
         */
        static boolean muted;

        @Implementation
        protected boolean setVoiceActive(boolean z) {
            // Records the requested state before storing it, so isVoiceActive reports the new
            // state afterwards.
            calls.add("setVoiceActive " + z);
            active = z;
            // Reports success every time.
            return true;
        }

        @Implementation
        protected boolean isVoiceActive() {
            return active;
        }

        @Implementation
        protected int getGlobalVolume() {
            // The global volume is fixed at 80, apart from the per-player 60.
            return 80;
        }

        @Implementation
        protected boolean isPlayerExists(int i) {
            // Only index 3 counts as present.
            return i == 3;
        }

        @Implementation
        protected byte[] getPlayerName(int i) {
            // The same name for every index, encoded with the platform default charset.
            return "Ivan_Petrov".getBytes();
        }

        @Implementation
        protected boolean isPlayerHasVoice(int i) {
            return true;
        }

        @Implementation
        protected int getPlayerVolume(int i) {
            return 60;
        }

        @Implementation
        protected boolean setPlayerMuted(int i, boolean m) {
            // Records the player index and the new state before storing it.
            calls.add("setPlayerMuted " + i + " " + m);
            muted = m;
            return true;
        }

        @Implementation
        protected boolean isPlayerMuted(int i) {
            // The same answer for every index: the last value set.
            return muted;
        }
    }

    @Implements(DialogManager.class)
    public static class Dialog {
        @Implementation
        protected void OnDialogResponse(int id, int button, int listItem, byte[] input) {
            // Input bytes are decoded as windows-1251, and the text goes last, so an empty input
            // leaves a trailing space, as in OnDialogResponse 7 0 1 followed by a space.
            calls.add("OnDialogResponse " + id + " " + button + " " + listItem + " " + new String(input, Charset.forName("windows-1251")));
        }
    }

    @Implements(RouletteManager.class)
    public static class Roulette {
        @Implementation
        protected void startBet(int number, int color, int bidAmount) {
            // Keeps number, colour and stake, e.g. roulette startBet 41 -1 1000 for the row bet in
            // CasinoTest.
            calls.add("roulette startBet " + number + " " + color + " " + bidAmount);
        }

        @Implementation
        protected void close() {
            calls.add("roulette close");
        }
    }

    /**
     * Lines are prefixed with binary, since the three casino shadows share startBet, stopBet and
     * close.
     */
    @Implements(BinaryManager.class)
    public static class Binary {
        @Implementation
        protected void startBet(int bet) {
            calls.add("binary startBet " + bet);
        }

        @Implementation
        protected void selectArrow(boolean up) {
            // Records the arrow as true or false, e.g. binary selectArrow true for the up arrow.
            calls.add("binary selectArrow " + up);
        }

        @Implementation
        protected void stopBet() {
            calls.add("binary stopBet");
        }

        @Implementation
        protected void close() {
            calls.add("binary close");
        }
    }

    @Implements(AppleManager.class)
    public static class Apple {
        @Implementation
        protected void startBet(int bet) {
            calls.add("apple startBet " + bet);
        }

        @Implementation
        protected void selectApple(int row, int rank) {
            // Keeps the row first and then the apple's place in it, e.g. apple selectApple 4 3.
            calls.add("apple selectApple " + row + " " + rank);
        }

        @Implementation
        protected void stopBet() {
            calls.add("apple stopBet");
        }

        @Implementation
        protected void close() {
            calls.add("apple close");
        }
    }

    @Implements(DonateManager.class)
    public static class Donate {
        @Implementation
        protected void onBuyItem(int type, int id, int mainTab) {
            // Keeps type, id and main tab, in that order.
            calls.add("onBuyItem " + type + " " + id + " " + mainTab);
        }

        @Implementation
        protected void onDepositRequest() {
            calls.add("onDepositRequest");
        }

        @Implementation
        protected void onDiscountDetailsPressed() {
            calls.add("onDiscountDetailsPressed");
        }

        @Implementation
        protected void onDiscountButtonPressed() {
            calls.add("onDiscountButtonPressed");
        }

        @Implementation
        protected void onExchangeValue(int rubles) {
            // The amount is recorded exactly as passed.
            calls.add("onExchangeValue " + rubles);
        }

        @Implementation
        protected void onExitMenu() {
            calls.add("onExitMenu");
        }

        @Implementation
        protected void onHistoryRequest() {
            calls.add("onHistoryRequest");
        }
    }

    @Implements(FamilyManager.class)
    public static class Family {
        @Implementation
        protected void HideResponse() {
            // Recorded as Family hidden rather than under the method name.
            calls.add("Family hidden");
        }
    }

    @Implements(FractionManager.class)
    public static class Fraction {
        @Implementation
        protected void SendResponse(int commandId, int selectedIndex, int value) {
            // Keeps command id, selected index and value, in that order.
            calls.add("Fraction " + commandId + " " + selectedIndex + " " + value);
        }
    }
}
