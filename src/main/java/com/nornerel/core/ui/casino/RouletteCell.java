/*
 * Both views start null and are assigned by whoever builds the board.
 */
package com.nornerel.core.ui.casino;

import android.view.View;

/** A cell of the roulette board: the cell and the highlight behind its number. */
public final class RouletteCell {
    public View container;
    public View background;

    public RouletteCell(int unused) {
    }
}
