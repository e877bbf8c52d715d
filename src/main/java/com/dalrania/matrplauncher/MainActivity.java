/*
 * Hosts the launcher in a single activity that owns every LauncherUI screen and the shared
 * managers, which the screens reach through its getters. Screens sit in a LinkedHashMap whose
 * insertion order decides how back presses and activity results are offered to them. OpenUI and
 * HideUI change what is shown by calling each screen's showView and hideView. The activity also
 * starts the game client through an explicit component intent.
 */
package com.dalrania.matrplauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrania.matrplauncher.fragment.AuthFragment;
import com.dalrania.matrplauncher.fragment.CabinetFragment;
import com.dalrania.matrplauncher.fragment.CharacterFragment;
import com.dalrania.matrplauncher.fragment.DialogFragment;
import com.dalrania.matrplauncher.fragment.FaqFragment;
import com.dalrania.matrplauncher.fragment.LauncherUI;
import com.dalrania.matrplauncher.fragment.LoadingFragment;
import com.dalrania.matrplauncher.fragment.MainFragment;
import com.dalrania.matrplauncher.fragment.RecoverFragment;
import com.dalrania.matrplauncher.fragment.ServerListFragment;
import com.dalrania.matrplauncher.fragment.SettingsFragment;
import com.dalrania.matrplauncher.fragment.SplashFragment;
import com.dalrania.matrplauncher.fragment.StoryFragment;
import com.dalrania.matrplauncher.manager.AnalyticsManager;
import com.dalrania.matrplauncher.manager.AuthManager;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.NetworkDatabase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Hosts the launcher's screens: each LauncherUI adds its view to one full-screen FrameLayout. The
 * screens are made once, in onCreate, in the order they stack (a later one draws above).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Insertion order matters here: onBackPressed walks it backwards (top screen first) and
     * onActivityResult walks it forwards. Each class maps to one instance for the life of the
     * activity.
     */
    private final LinkedHashMap<Class<? extends LauncherUI>, LauncherUI> mUIs = new LinkedHashMap<>();
    private FrameLayout mLauncherUI;
    /**
     * The managers and the sign-in client are made in onCreate before the screens, so they are
     * already set if a screen's constructor asks for them through the getters.
     */
    private NetworkManager mNetworkManager;
    private NetworkDatabase mNetworkDatabase;
    private AuthManager mAuthManager;
    private AnalyticsManager mAnalyticsManager;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * The shown screens are asked from the top down; the first that takes back ends it.
     */
    @Override
    public void onBackPressed() {
        // Copied to a list because the map's values can only be walked forward. With Splash first
        // and Loading last, Loading is asked first.
        List<LauncherUI> uis = new ArrayList<>(mUIs.values());
        for (int i = uis.size() - 1; i >= 0; i--) {
            if (uis.get(i).onBackPressed()) return;
        }
        // No screen took the press, so the default handling runs, which finishes the activity.
        super.onBackPressed();
    }

    /**
     * Starts the game client. False when it can't be started, e.g. it isn't installed.
     */
    public boolean tryOpenGame() {
        try {
            // The explicit component names the game's activity. If it isn't there, startActivity
            // throws, and the catch turns that into false.
            Intent intent = new Intent("com.calledor.game");
            intent.setComponent(ComponentName.unflattenFromString("com.calledor.game/com.calledor.game.MainActivity"));
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lets a screen fall back to the default back handling without running the loop above again,
     * which would ask that screen a second time.
     */
    public void callSuperBackPressed () {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        mLauncherUI = findViewById(R.id.launcher_ui);

        mNetworkDatabase = new NetworkDatabase();
        mAuthManager = new AuthManager(this);
        mNetworkManager = new NetworkManager(this);
        mAnalyticsManager = new AnalyticsManager(this);
        // Asks for the email address on top of the default sign-in.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        // Main and Auth register activity-result launchers as they are made, which must happen
        // before the activity starts.
        mUIs.put(SplashFragment.class, new SplashFragment(this));
        mUIs.put(MainFragment.class, new MainFragment(this));
        mUIs.put(CabinetFragment.class, new CabinetFragment(this));
        mUIs.put(ServerListFragment.class, new ServerListFragment(this));
        mUIs.put(SettingsFragment.class, new SettingsFragment(this));
        mUIs.put(CharacterFragment.class, new CharacterFragment(this));
        mUIs.put(RecoverFragment.class, new RecoverFragment(this));
        mUIs.put(StoryFragment.class, new StoryFragment(this));
        mUIs.put(AuthFragment.class, new AuthFragment(this));
        mUIs.put(FaqFragment.class, new FaqFragment(this));
        mUIs.put(DialogFragment.class, new DialogFragment(this));
        mUIs.put(LoadingFragment.class, new LoadingFragment(this));

        // Splash is the first page shown.
        OpenUI(SplashFragment.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screens are tried in insertion order, and the first one that returns true consumes the
        // result. If none does, the default handling gets it.
        for (LauncherUI ui : mUIs.values()) {
            if (ui.onActivityResult(requestCode, resultCode, data)) return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public FrameLayout getLauncherUI() {
        return mLauncherUI;
    }

    /**
     * Returns null for a class that onCreate didn't put in the map. OpenUI, HideUI and
     * notifyDataChangedByUI would then throw, so callers must pass a registered class.
     */
    public LauncherUI GetUI(Class<? extends LauncherUI> uiClass) {
        return mUIs.get(uiClass);
    }

    /**
     * A page (a screen that isn't modal) takes the place of the page shown; a modal screen opens
     * over it.
     */
    public void OpenUI(Class<? extends LauncherUI> uiClass) {
        // Example: with Main shown, opening another page hides Main and shows the new one, while a
        // modal screen already over them stays. Opening a modal screen hides nothing. OpenUI never
        // hides a modal screen; HideUI does.
        LauncherUI target = GetUI(uiClass);
        if (!target.isModal()) {
            for (LauncherUI ui : mUIs.values()) {
                if (ui != target && !ui.isModal() && ui.isShow()) ui.hideView();
            }
        }
        target.showView();
    }

    public void HideUI(Class<? extends LauncherUI> uiClass) {
        GetUI(uiClass).hideView();
    }

    /** Each screen refreshes itself if it is shown. */
    public void notifyDataChanged() {
        for (LauncherUI ui : mUIs.values()) {
            ui.notifyDataChanged();
        }
    }

    /**
     * Refreshes just the one screen instead of all of them.
     */
    public void notifyDataChangedByUI(Class<? extends LauncherUI> uiClass) {
        GetUI(uiClass).notifyDataChanged();
    }

    public NetworkManager getNetworkManager() {
        return mNetworkManager;
    }

    public NetworkDatabase getNetworkDatabase() {
        return mNetworkDatabase;
    }

    public AuthManager getAuthManager() {
        return mAuthManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        return mAnalyticsManager;
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return mGoogleSignInClient;
    }
}
