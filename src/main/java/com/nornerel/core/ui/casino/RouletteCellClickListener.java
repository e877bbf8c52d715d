/*
 * Stores the tapped choice in the manager's selectedNumber, then refreshes the bet display.
 */
package com.nornerel.core.ui.casino;

import android.view.View;

/** A tap on the board: mode 1 picks the number, mode 0 a row (by its first number). */
public final class RouletteCellClickListener implements View.OnClickListener {
    private final RouletteManager manager;
    private final int value;
    private final int mode;

    public RouletteCellClickListener(RouletteManager manager, int value, int mode) {
        this.manager = manager;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 stores ten times the value, so 2 becomes 20. RouletteClickListener later maps
        // that number through numberRows.
        manager.selectedNumber = mode == 1 ? value : value * 10;
        manager.refreshBetUi();
    }
}
