/*
 * Any which other than 1 closes the screen. Taking the bonus sends the response without hiding the
 * screen here.
 */
package com.nornerel.core.ui.dailybonus;

import android.view.View;

/** The daily bonus's buttons: case 0 closes it, case 1 takes the day's bonus (native gets 1). */
public final class DailyBonusClickListener implements View.OnClickListener {
    private final DailyBonusManager manager;
    private final int which;

    public DailyBonusClickListener(DailyBonusManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 1) manager.SendResponse(1);
        else manager.hide();
    }
}
