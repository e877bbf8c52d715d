/*
 * Routes text changes in the screens' input fields to their owners once each edit is done. Only
 * afterTextChanged acts, and which picks both the owner's type and the reaction.
 */
package com.nornerel.core.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.nornerel.core.ui.audiosystem.AudioSelectManager;
import com.nornerel.core.ui.voice.DialogVoiceSettings;

/**
 * The in-game screens' text watchers. Case 2: the audio search filters its list. Cases 3, 4 and 6:
 * the apple ladder's, the binary game's and the roulette's stake. Case 11: a player id typed in the
 * voice settings picks that player. Case 12: the shop's top-up amount.
 */
public final class InputWatcher implements TextWatcher {
    private final Object owner;
    private final int which;

    public InputWatcher(Object owner, int which) {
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
        if (which == 6) ((com.nornerel.core.ui.casino.RouletteManager) owner).refreshBetUi();
        if (which == 4) {
            ((com.nornerel.core.ui.casino.BinaryManager) owner).updateAmount();
            ((com.nornerel.core.ui.casino.BinaryManager) owner).updateButtons();
        }
        if (which == 3) {
            // updateView writes the stake back into the field; that write changes nothing more.
            com.nornerel.core.ui.casino.AppleManager apple = (com.nornerel.core.ui.casino.AppleManager) owner;
            String text = s.toString();
            // Example: with betAmount 500, the text "500" returns here, as does an empty field
            // while betAmount is 0. Any other text runs updateView with the selected index.
            if (text.equals(String.valueOf(apple.betAmount)) || (text.isEmpty() && apple.betAmount == 0)) return;
            apple.updateView(apple.selectedIndex, false, false);
        }
        if (which == 12) {
            shop.DepositFragment deposit = (shop.DepositFragment) owner;
            // The amount is stored in inputState before refreshBonus runs.
            deposit.inputState.value = deposit.typedAmount(deposit.inputState.defaultValue);
            deposit.refreshBonus();
        }
        if (which == 11) {
            DialogVoiceSettings settings = (DialogVoiceSettings) owner;
            // Allowing at most six digits keeps parseInt clear of overflow. Anything else, such as
            // "12a" or "", gives -1, which then goes through playerExists like any other id.
            settings.selectedPlayerId = s.toString().matches("\\d{1,6}") ? Integer.parseInt(s.toString()) : -1;
            if (DialogVoiceSettings.playerExists(settings, settings.selectedPlayerId)) DialogVoiceSettings.refreshPlayerInfo(settings);
            else settings.resetPlayerInfo();
        }
    }
}
