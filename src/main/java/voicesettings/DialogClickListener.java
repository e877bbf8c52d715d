/*
 * Dispatches clicks in the voice dialog by the code passed at construction. Codes 0 and 1 change
 * the selected player's mute state and then refresh that player's info. Code 2 hides the dialog, 3
 * and 4 switch to page 0, and every other code switches to page 1.
 */
package voicesettings;

import android.view.View;

import com.nornerel.core.ui.voice.DialogVoiceSettings;

/**
 * The voice dialog's clicks: 0 mutes and 1 unmutes the chosen player, 2 (the background) closes the
 * dialog, 3 and 4 open the general page, 5 and 6 the players' page.
 */
public final class DialogClickListener implements View.OnClickListener {
    private final DialogVoiceSettings settings;
    private final int which;

    public DialogClickListener(DialogVoiceSettings settings, int which) {
        this.settings = settings;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        switch (which) {
            case 0:
            case 1:
                // If the selected player no longer exists, nothing is applied or refreshed.
                if (!DialogVoiceSettings.playerExists(settings, settings.selectedPlayerId)) return;
                // Code 0 passes true, which mutes. Code 1 passes false.
                DialogVoiceSettings.applyPlayerMuted(settings, settings.selectedPlayerId, which == 0);
                // The refresh comes after the apply so that the displayed info shows the new
                // state.
                DialogVoiceSettings.refreshPlayerInfo(settings);
                break;
            case 2: settings.hide(); break;
            case 3:
            case 4: settings.switchPage(0); break;
            // The default branch covers 5 and 6, and also any unexpected code.
            default: settings.switchPage(1); break;
        }
    }
}
