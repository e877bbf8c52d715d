/*
 * Every button sends its fixed action number through SendResponse, and only the close action also
 * hides the menu.
 */
package com.nornerel.core.ui.rentmenu;

import android.view.View;

/** The rent menu's buttons go to native as actions: 0 back, 1 next, 2 close, 3 rent this one. */
public final class RentMenuClickListener implements View.OnClickListener {
    private final RentMenuManager manager;
    private final int action;

    public RentMenuClickListener(RentMenuManager manager, int action) {
        this.manager = manager;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // The response goes out first, so native learns of the close before the menu is hidden.
        manager.SendResponse(action);
        if (action == 2) manager.hide();
    }
}
