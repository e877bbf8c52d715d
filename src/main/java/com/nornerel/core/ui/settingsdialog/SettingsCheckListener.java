/*
 * Applies a switch change locally and then always reports it to native through the dialog manager.
 * The keyboard flags go to KeyboardManager, and the JBL and FPS flags go into the shared
 * settingsBundle.
 */
package com.nornerel.core.ui.settingsdialog;

import android.widget.CompoundButton;

import com.nvidia.devtech.NvEventQueueActivity;

/**
 * The settings' switches: 0 system keyboard, 1 old keyboard, 2 JBL, 3 FPS counter. Each keeps its
 * new value and tells native (onSettingChangeBool with its number).
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsDialogManager manager;
    private final int which;

    public SettingsCheckListener(SettingsDialogManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // No fromUser check exists here, so setting a switch from code also stores and reports it.
        if (which == 0) NvEventQueueActivity.getInstance().getKeyboardManager().setSystemKeyboardEnabled(checked);
        if (which == 1) NvEventQueueActivity.getInstance().getKeyboardManager().setOldKeyboardEnabled(checked);
        if (which == 2) SettingsDialogManager.settingsBundle.putBoolean("jbl", checked);
        if (which == 3) SettingsDialogManager.settingsBundle.putBoolean("fps", checked);
        // A number outside 0 to 3 skips the local store but is still reported.
        manager.onSettingChangeBool(which, checked);
    }
}
