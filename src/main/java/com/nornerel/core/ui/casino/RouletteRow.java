/*
 * Groups a board row's views. Its ten cell slots start null until they are filled.
 */
package com.nornerel.core.ui.casino;

/** A row of the roulette board: its layout, its label and its ten cells. */
public final class RouletteRow {
    public Object layout;
    public Object text;
    public final Object cells = new RouletteCell[10];
}
