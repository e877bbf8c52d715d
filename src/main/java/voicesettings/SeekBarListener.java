/*
 * Applies slider moves to voice volumes. Code 1 sets the global volume and any other code sets the
 * selected player's volume. The matching label is rewritten as a percentage.
 */
package voicesettings;

import android.widget.SeekBar;

import com.nornerel.core.ui.voice.DialogVoiceSettings;

/** The voice sliders: case 1 everyone's volume, case 0 the chosen player's. */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final DialogVoiceSettings settings;
    private final int which;

    public SeekBarListener(DialogVoiceSettings settings, int which) {
        this.settings = settings;
        this.which = which;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code, such as filling in the sliders, are ignored, so only the user's
        // moves are written back.
        if (!fromUser) return;
        if (which == 1) {
            DialogVoiceSettings.applyGlobalVolume(settings, progress);
            // Example: progress 40 gives the label "40%", and the raw progress is also what is
            // applied as the volume.
            settings.globalVolumeText.setText(progress + "%");
        } else if (DialogVoiceSettings.playerExists(settings, settings.selectedPlayerId)) {
            DialogVoiceSettings.applyPlayerVolume(settings, settings.selectedPlayerId, progress);
            settings.playerVolumeText.setText(progress + "%");
        }
    }

    /**
     * Touch start and stop need nothing, because every change is handled in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
