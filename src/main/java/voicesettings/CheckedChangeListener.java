/*
 * Sends switch changes to DialogVoiceSettings' static appliers: code 0 goes to applyVoiceActive
 * and any other code to applyVoiceListActive.
 */
package voicesettings;

import android.widget.CompoundButton;

import com.nornerel.core.ui.voice.DialogVoiceSettings;

/** The voice switches: case 0 voice chat on or off, case 1 the voice list. */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final DialogVoiceSettings settings;
    private final int which;

    public CheckedChangeListener(DialogVoiceSettings settings, int which) {
        this.settings = settings;
        this.which = which;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Both toggles pass through the new checked state. Any code other than 0 counts as the
        // voice list switch.
        if (which == 0) DialogVoiceSettings.applyVoiceActive(settings, checked);
        else DialogVoiceSettings.applyVoiceListActive(settings, checked);
    }
}
