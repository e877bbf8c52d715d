/*
 * One click listener shared by several screens: which picks the owner's type and its handler, and
 * index says which of its buttons was clicked. Any other value of which does nothing.
 */
package com.nornerel.core.ui;

import android.view.View;

import com.nornerel.core.ui.audiosystem.AudioMenuManager;
import com.nornerel.core.ui.hud.HudManager;

/** Clicks on the in-game screens' numbered buttons. */
public final class IndexedClickListener implements View.OnClickListener {
    private final Object owner;
    /**
     * Passed on unchanged as the button's number.
     */
    private final int index;
    private final int which;

    public IndexedClickListener(Object owner, int index, int which) {
        this.owner = owner;
        this.index = index;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        // Case 1: one of the audio menu's four buttons. Case 24: one of the HUD's seven action buttons.
        if (which == 1) AudioMenuManager.dispatchPressedButton((AudioMenuManager) owner, index);
        if (which == 24) HudManager.notifyButtonClicked((HudManager) owner, index);
    }
}
