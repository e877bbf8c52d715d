/*
 * Refreshes a slider's label on every progress change, but stores and reports the value only for
 * moves made by the player. A programmatic setProgress therefore changes just the label and leaves
 * the bundle and native untouched.
 */
package com.nornerel.core.ui.settingsdialog;

import android.widget.SeekBar;
import android.widget.TextView;

import com.nvidia.devtech.NvEventQueueActivity;

import java.util.Locale;

/**
 * The settings' sliders: 0 shadows, 1 car reflections, 2 keyboard see-through, 3 visuals,
 * 4 effects, 5 anti-aliasing, 6 draw distance, 7 frame limit, 8 resolution. A move shows the value
 * as the dialog does, keeps it and tells native (onSettingChangeInt with its number and the value;
 * the draw distance as 30 to 100 %).
 */
public final class SettingsSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Bundle keys are indexed by slider number. Slot 2 is null because the keyboard slider's value
     * goes to KeyboardManager and this table is never read for it.
     */
    private static final String[] KEYS = {"shadow", "carreflection", null, "visuals", "effectsCount", "antialiasing", "drawdistance", "maxfps", "resolution"};
    /**
     * Label values for anti-aliasing steps 0 to 3, so that slider's maximum must stay at 3.
     */
    private static final float[] ANTI_ALIASING = {1.0f, 1.2f, 1.5f, 2.0f};
    private final SettingsDialogManager manager;
    private final TextView label;
    private final int which;

    public SettingsSeekListener(SettingsDialogManager manager, TextView label, int which) {
        this.manager = manager;
        this.label = label;
        this.which = which;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the draw distance is offset: progress 40 stores and sends 70 and shows "70%".
        int value = which == 6 ? progress + 30 : progress;
        switch (which) {
            case 0: label.setText(SettingsDialogManager.shadowLabels[progress]); break;
            case 1: label.setText(SettingsDialogManager.carReflectionLabels[progress]); break;
            case 2: label.setText(progress + "%"); break;
            case 3: label.setText(SettingsDialogManager.visualsLabels[progress]); break;
            // Effects show progress times 0.05, so a progress of 10 reads "0.50".
            case 4: label.setText(String.format(Locale.US, "%.2f", progress * 0.05f)); break;
            case 5: label.setText(String.format(Locale.US, "%.1f", ANTI_ALIASING[progress])); break;
            case 6: label.setText(String.format(Locale.US, "%d%%", value)); break;
            // The frame limit label is (progress + 1) * 30, so progress 1 reads "60", while the
            // value stored and sent stays 1.
            case 7: label.setText(String.format(Locale.US, "%d", (progress + 1) * 30)); break;
            case 8: label.setText(String.format(Locale.US, "%d", progress)); break;
        }
        // Programmatic changes stop here, once the label has been refreshed.
        if (!fromUser) return;
        if (which == 2) NvEventQueueActivity.getInstance().getKeyboardManager().setKeyboardAlpha(progress);
        else SettingsDialogManager.settingsBundle.putInt(KEYS[which], value);
        manager.onSettingChangeInt(which, value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
