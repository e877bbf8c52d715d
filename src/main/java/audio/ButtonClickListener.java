/*
 * Sends a tap on the audio menu to the AudioMenuManager it holds. Code 0 hides the menu and every
 * other code is dispatched as which + 3, so code 1 is sent as 4.
 */
package audio;

import android.view.View;

import com.nornerel.core.ui.audiosystem.AudioMenuManager;

/** The audio menu's own buttons: case 0 closes it; volume up, down and mute go to native as buttons 4, 5 and 6. */
public final class ButtonClickListener implements View.OnClickListener {
    private final AudioMenuManager manager;
    private final int which;

    public ButtonClickListener(AudioMenuManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) manager.hide();
        else AudioMenuManager.dispatchPressedButton(manager, which + 3);
    }
}
