/*
 * Runs after a HUD or quest panel slide-out. It hides the view only if the view's tag still asks
 * for GONE, so a show started during the slide keeps the view visible.
 */
package com.nornerel.core.ui.hud;

import android.view.View;

import com.dalrania.matrplauncher.R;

/** The end of a slide-out: case 1 the HUD, case 2 the quest panel, goes if it is still leaving. */
public final class HudAnimEndAction implements Runnable {
    private final HudManager manager;
    private final int which;

    public HudAnimEndAction(HudManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void run() {
        // The runnable can fire after the HUD is gone, so nothing is touched once isCreated is
        // false.
        if (!manager.isCreated()) return;
        View view = which == 1 ? manager.hudLayout : manager.questLayout;
        // A missing tag compares unequal, so the view is then left as it is.
        if (Integer.valueOf(View.GONE).equals(view.getTag(R.id.pizdec))) view.setVisibility(View.GONE);
    }
}
