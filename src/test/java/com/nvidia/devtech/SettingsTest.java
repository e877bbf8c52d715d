/*
 * Opens the settings dialog and the voice settings dialog, moves their sliders and switches, and
 * checks the labels shown, the stored values and the calls sent to the engine. The settings values
 * are read from the static settingsBundle when the dialog is shown, so they are written before
 * show(). The voice dialog reads its switch state, the volumes and the player lookups through the
 * Voice shadow, whose static muted flag is reset before each test.
 */
package com.nvidia.devtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.ui.settingsdialog.SettingsDialogManager;
import com.nornerel.core.ui.voice.DialogVoiceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.Settings.class, EngineCalls.Voice.class})
public class SettingsTest extends GameTestBase {
    @Before
    public void startSettings() {
        // The flag is static and a test may change it, so it is reset to keep the voice switch's
        // starting state fixed.
        EngineCalls.Voice.muted = false;
    }

    /** A slider moved by the player, as its listener hears it. */
    private void slide(String name, int progress) {
        SeekBar seek = (SeekBar) view(name);
        seek.setProgress(progress);
        // The listener is called directly with fromUser true, as it would be during a drag,
        // because setProgress alone reports the change as not coming from the user.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, progress, true);
    }

    @Test
    public void settingsShowTheirValuesAndWriteEachChange() {
        SettingsDialogManager.settingsBundle.putInt("drawdistance", 80);
        SettingsDialogManager.settingsBundle.putInt("maxfps", 1);
        SettingsDialogManager.settingsBundle.putInt("antialiasing", 2);
        SettingsDialogManager.settingsBundle.putBoolean("fps", true);
        activity.getSettingsDialogManager().show();
        // Each stored value is shown in its own form: 80 as "80%", maxfps 1 as "60" and
        // antialiasing 2 as "1.5".
        assertEquals("80%", text("drawdistance_text"));
        assertEquals("60", text("maxfps_text"));
        assertEquals("1.5", text("anti_aliasing_text"));
        assertTrue(((CompoundButton) view("dialog_settings_fps")).isChecked());
        // A draw distance slider position of 10 is shown as "40%" and stored as 40, as the checks
        // below expect.
        slide("drawdistance_seek", 10);
        slide("maxfps_seek", 3);
        slide("shadow_seek", 2);
        slide("keyboard_alpha_seek", 5);
        ((CompoundButton) view("dialog_settings_jbl")).setChecked(true);
        ((CompoundButton) view("old_keyboard_swich")).setChecked(true);
        assertEquals("40%", text("drawdistance_text"));
        assertEquals("120", text("maxfps_text"));
        assertEquals("Высоко", text("shadow_text"));
        assertEquals(40, SettingsDialogManager.settingsBundle.getInt("drawdistance"));
        assertEquals(5, activity.getKeyboardManager().getKeyboardAlpha());
        assertTrue(activity.getKeyboardManager().isOldKeyboardEnabled());
        // Every change is sent as a setting id and its value in the order made: sliders as int
        // settings, switches as bool settings.
        assertEquals(Arrays.asList("onSettingChangeInt 6 40", "onSettingChangeInt 7 3", "onSettingChangeInt 0 2", "onSettingChangeInt 2 5",
                "onSettingChangeBool 2 true", "onSettingChangeBool 1 true"), EngineCalls.calls);
        tap("button_settings_voice");
        // The voice button opens the voice dialog on top of the settings dialog.
        assertTrue(activity.getDialogVoiceSettings().isCreated());
        // A tap on the voice dialog's backdrop closes it, uncovering the settings' close button.
        tap("voice_bg");
        assertFalse(activity.getDialogVoiceSettings().isCreated());
        tap("dialog_settings_button_close");
        assertFalse(activity.getSettingsDialogManager().isCreated());
    }

    @Test
    public void voiceSettingsReadTheEngineAndSendChanges() {
        DialogVoiceSettings voice = activity.getDialogVoiceSettings();
        voice.show();
        // The switch starts checked because the shadow's muted flag was reset to false.
        assertTrue(((CompoundButton) view("switch_voice_enable")).isChecked());
        assertEquals("80%", text("text_basic_volume"));
        ((CompoundButton) view("switch_voice_enable")).setChecked(false);
        tap("rightMenu");
        assertEquals(View.VISIBLE, view("right_layout").getVisibility());
        ((EditText) view("edittext_player_id")).setText("3");
        assertEquals("Ivan_Petrov", text("text_player_name"));
        assertEquals("60%", text("text_player_volume"));
        assertEquals(R.drawable.green_cycle, shadowOf(((android.widget.ImageView) view("image_player_status")).getDrawable()).getCreatedFromResId());
        // Muting marks the dialog as muted and reports player 3 to the engine.
        tap("mute_player_button");
        assertTrue(voice.muted);
        ((EditText) view("edittext_player_id")).setText("9");
        // An id with no player clears the name and resets the muted flag.
        assertEquals("", text("text_player_name"));
        assertFalse(voice.muted);
        assertEquals(Arrays.asList("setVoiceActive false", "setPlayerMuted 3 true"), EngineCalls.calls);
    }
}
