/*
 * Whatever is picked, selectOffer runs before hide, so the manager receives the choice while the
 * screen is still up.
 */
package com.nornerel.core.ui.eventoffer;

import android.view.View;

/** The event offer's clicks: an offer button (0 to 2) picks that offer; case 29, close, picks none (-1). */
public final class ClickListener implements View.OnClickListener {
    private final EventOfferManager manager;
    private final int which;

    public ClickListener(EventOfferManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        manager.selectOffer(which == 29 ? -1 : which);
        manager.hide();
    }
}
