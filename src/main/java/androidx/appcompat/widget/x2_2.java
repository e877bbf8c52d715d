package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.nornerel.core.ui.audiosystem.AudioSelectManager;
import com.nornerel.core.ui.voice.DialogVoiceSettings;

/**
 * The in-game screens' text watchers (the app's own class, not the library's). Case 2: the audio
 * search filters its list. Case 11: a player id typed in the voice settings picks that player.
 */
public final class x2_2 implements TextWatcher {
    private final Object owner;
    private final int which;

    public x2_2(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (which == 2) ((AudioSelectManager) owner).filter(s.toString());
        if (which == 11) {
            DialogVoiceSettings settings = (DialogVoiceSettings) owner;
            settings.selectedPlayerId = s.toString().matches("\\d{1,6}") ? Integer.parseInt(s.toString()) : -1;
            if (DialogVoiceSettings.playerExists(settings, settings.selectedPlayerId)) DialogVoiceSettings.refreshPlayerInfo(settings);
            else settings.resetPlayerInfo();
        }
    }
}
