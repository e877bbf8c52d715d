/*
 * Turns a game club button press into a native response. The close button also hides the club
 * afterwards, and the play buttons leave it open.
 */
package handlers;

import android.view.View;

import com.nornerel.core.ui.gameclub.GameClubManager;

/**
 * The game club's buttons: case 1 closes it (native gets 0); the nine play buttons, cases 2 to 9
 * and 0, send their game 1 to 9.
 */
public final class ClickHandler implements View.OnClickListener {
    private final GameClubManager manager;
    private final int which;

    public ClickHandler(GameClubManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 1) {
            manager.SendResponse(0);
            manager.hide();
        } else {
            // Case 0 maps to 9, and every other case shifts down by one, so case 2 sends 1 and
            // case 9 sends 8.
            manager.SendResponse(which == 0 ? 9 : which - 1);
        }
    }
}
