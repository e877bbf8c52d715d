/*
 * Button 0 closes the settings dialog. Every other number opens the voice settings through the
 * activity singleton and leaves this dialog open beneath them.
 */
package com.nornerel.core.ui.settingsdialog;

import android.view.View;

import com.nvidia.devtech.NvEventQueueActivity;

/** The settings' buttons: case 0 closes the dialog, case 1 opens the voice settings over it. */
public final class SettingsClickListener implements View.OnClickListener {
    private final SettingsDialogManager manager;
    private final int which;

    public SettingsClickListener(SettingsDialogManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) manager.hide();
        else NvEventQueueActivity.getInstance().getDialogVoiceSettings().show();
    }
}
