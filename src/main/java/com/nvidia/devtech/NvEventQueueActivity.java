/*
 * Hosts the native game and every in-game screen. onCreate stacks two full-size FrameLayouts,
 * builds the RPC client, the keyboard and all screen managers in a fixed order, and lists the
 * screens for back handling and teardown. Screens and helpers find each other through the static
 * getInstance and the getters here, which return null until onCreate has run. The ClientVars store
 * is static and survives the activity, so variables set before a recreation are still there
 * afterwards, while every manager is rebuilt.
 */
package com.nvidia.devtech;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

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

import com.nornerel.core.ClientVars;

/**
 * The game's activity: the native engine draws the game, and the in-game screens lie over it in two
 * layers, the back UI (HUD, chat, speedometer) and the front UI (panels and dialogs). The engine
 * reaches the screens through the getters and the client variables.
 */
public class NvEventQueueActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points here, so it is null
     * before the first creation and after the last activity is gone.
     */
    private static NvEventQueueActivity instance;

    /** Set for a store review build; some screens hide what a reviewer should not see. */
    public boolean mReviewMode = false;

    /** The engine's variables live as long as the process, as the engine does. */
    private static ClientVars clientVars;
    private RakNetClient rakClient;
    private KeyboardManager keyboardManager;
    private FrameLayout backUILayout;
    private FrameLayout frontUILayout;
    private ChatManager chatManager;
    private HudManager hudManager;
    private SpeedometerManager speedometerManager;
    private NotyManager notyManager;
    private TabManager tabManager;
    private AudioMenuManager audioMenuManager;
    private AudioSelectManager audioSelectManager;
    /** The tracks and radio stations the engine offers. */
    private final java.util.ArrayList<audio.AudioItem> audioList = new java.util.ArrayList<>();
    private final java.util.ArrayList<audio.AudioItem> radioList = new java.util.ArrayList<>();
    private BankomatManager bankomatManager;
    private RouletteManager rouletteManager;
    private BinaryManager binaryManager;
    private AppleManager appleManager;
    private DailyBonusManager dailyBonusManager;
    private DialogManager dialogManager;
    private EventOfferManager eventOfferManager;
    private GameClubManager gameClubManager;
    private RentMenuManager rentMenuManager;
    private UserMenuManager userMenuManager;
    private SettingsDialogManager settingsDialogManager;
    private AwaitManager awaitManager;
    private DonateManager donateManager;
    private FamilyManager familyManager;
    private FractionManager fractionManager;
    private DialogVoiceSettings dialogVoiceSettings;
    /**
     * The order matters: back is offered to these screens from first to last, starting with the
     * chat.
     */
    private final java.util.List<com.nornerel.core.ui.BaseHud> screens = new java.util.ArrayList<>();

    public static NvEventQueueActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any manager is built, so code run by the constructors below that calls
        // getInstance already gets this activity.
        instance = this;
        FrameLayout root = new FrameLayout(this);
        backUILayout = new FrameLayout(this);
        frontUILayout = new FrameLayout(this);
        root.addView(backUILayout, -1, -1);
        // Front is added after back, so panels and dialogs draw above the HUD and the chat.
        root.addView(frontUILayout, -1, -1);
        setContentView(root);

        // The RPC client comes first: the HUD and the speedometer register their RPCs as they are
        // made. The chat must exist before the HUD is built.
        rakClient = new RakNetClient(this);
        // Created only on the first onCreate in the process, and later activities reuse the same
        // store.
        if (clientVars == null) clientVars = new ClientVars();
        keyboardManager = new KeyboardManager(this);
        chatManager = new ChatManager(this);
        hudManager = new HudManager(this);
        speedometerManager = new SpeedometerManager(this);
        notyManager = new NotyManager(this);
        tabManager = new TabManager(this);
        audioMenuManager = new AudioMenuManager(this);
        audioSelectManager = new AudioSelectManager(this);
        bankomatManager = new BankomatManager(this);
        rouletteManager = new RouletteManager(this);
        binaryManager = new BinaryManager(this);
        appleManager = new AppleManager(this);
        dailyBonusManager = new DailyBonusManager(this);
        dialogManager = new DialogManager(this);
        eventOfferManager = new EventOfferManager(this);
        gameClubManager = new GameClubManager(this);
        rentMenuManager = new RentMenuManager(this);
        userMenuManager = new UserMenuManager(this);
        settingsDialogManager = new SettingsDialogManager(this);
        dialogVoiceSettings = new DialogVoiceSettings(this);
        awaitManager = new AwaitManager(this);
        donateManager = new DonateManager(this);
        familyManager = new FamilyManager(this);
        fractionManager = new FractionManager(this);
        // Lists every BaseHud built above; the RPC client, keyboard and await helper are not
        // screens. A screen left out of this list gets no back handling and is not hidden on
        // destroy.
        java.util.Collections.addAll(screens, chatManager, hudManager, speedometerManager, notyManager, tabManager,
                audioMenuManager, audioSelectManager, bankomatManager, rouletteManager, binaryManager, appleManager, dailyBonusManager, dialogManager, eventOfferManager, gameClubManager, rentMenuManager, userMenuManager,
                settingsDialogManager, dialogVoiceSettings, donateManager, familyManager, fractionManager);
    }

    /** Back goes to the first screen that takes it. */
    @Override
    public void onBackPressed() {
        // Only the first screen whose canGoBack is true handles the press, and later screens are
        // not asked.
        for (com.nornerel.core.ui.BaseHud screen : screens) {
            if (screen.canGoBack()) {
                screen.goBack();
                return;
            }
        }
        // When no screen takes the press, the default handling runs, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The screens let go of the client variables, which outlive this activity.
        for (com.nornerel.core.ui.BaseHud screen : screens) {
            // Only created screens are hidden, so hide never runs on a screen that was never
            // shown.
            if (screen.isCreated()) screen.hide();
        }
        // Cleared only if no newer activity has already taken the slot.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * Returns the process-wide store, the same object across activities.
     */
    public ClientVars getClientVars() {
        return clientVars;
    }

    public RakNetClient getRakClient() {
        return rakClient;
    }

    public KeyboardManager getKeyboardManager() {
        return keyboardManager;
    }

    public FrameLayout getBackUILayout() {
        return backUILayout;
    }

    /**
     * The keyboard's input line and the await helper's delayed callbacks both go onto this front
     * layer.
     */
    public FrameLayout getFrontUILayout() {
        return frontUILayout;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public HudManager getHudManager() {
        return hudManager;
    }

    public SpeedometerManager getSpeedometerManager() {
        return speedometerManager;
    }

    public NotyManager getNotyManager() {
        return notyManager;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    public AudioMenuManager getAudioMenuManager() {
        return audioMenuManager;
    }

    public AudioSelectManager getAudioSelectManager() {
        return audioSelectManager;
    }

    public java.util.ArrayList<audio.AudioItem> getAudioList() {
        return audioList;
    }

    public java.util.ArrayList<audio.AudioItem> getRadioList() {
        return radioList;
    }

    public BankomatManager getBankomatManager() {
        return bankomatManager;
    }

    public RouletteManager getRouletteManager() {
        return rouletteManager;
    }

    public BinaryManager getBinaryManager() {
        return binaryManager;
    }

    public AppleManager getAppleManager() {
        return appleManager;
    }

    public DailyBonusManager getDailyBonusManager() {
        return dailyBonusManager;
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    public EventOfferManager getEventOfferManager() {
        return eventOfferManager;
    }

    public GameClubManager getGameClubManager() {
        return gameClubManager;
    }

    public RentMenuManager getRentMenuManager() {
        return rentMenuManager;
    }

    public UserMenuManager getUserMenuManager() {
        return userMenuManager;
    }

    public SettingsDialogManager getSettingsDialogManager() {
        return settingsDialogManager;
    }

    public DialogVoiceSettings getDialogVoiceSettings() {
        return dialogVoiceSettings;
    }

    public AwaitManager getAwaitManager() {
        return awaitManager;
    }

    public DonateManager getDonateManager() {
        return donateManager;
    }

    public FamilyManager getFamilyManager() {
        return familyManager;
    }

    public FractionManager getFractionManager() {
        return fractionManager;
    }
}
