/*
 * Turns the roulette's buttons into calls on the manager. The start button builds the bet from
 * betType, selectedNumber and betAmount.
 */
package com.nornerel.core.ui.casino;

import android.view.View;

/**
 * The roulette's buttons: 0 close, 1 to 3 the bet type (number, colour, row), 4 start. The bet goes
 * to native as startBet(number, colour, stake): a number bet names the number and colour -1, a
 * colour bet the colour (0 black, 1 red, 2 green) and number -1, a row bet the row as 40 to 43 and
 * colour -1.
 */
public final class RouletteClickListener implements View.OnClickListener {
    private final RouletteManager manager;
    private final int which;

    public RouletteClickListener(RouletteManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) {
            RouletteManager.forwardClose(manager);
            manager.hide();
        } else if (which < 4) {
            // Buttons 1, 2 and 3 give bet types 0, 1 and 2.
            manager.setBetType(which - 1);
        } else {
            int n = manager.selectedNumber;
            // Example: a row bet with selectedNumber 20 sends 40 + numberRows[20]. selectedNumber
            // indexes both tables, so it must lie within their range.
            int number = manager.betType == 0 ? n : manager.betType == 2 ? 40 + RouletteManager.numberRows[n] : -1;
            int colour = manager.betType == 1 ? RouletteManager.numberColors[n] : -1;
            RouletteManager.forwardStartBet(manager, number, colour, manager.betAmount);
        }
    }
}
