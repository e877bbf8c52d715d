package holders;

import common.RouletteRow;

/** A row of the apple ladder: the row, its "selected" mark, its multiplier and its five apples. */
public final class AppleRow {
    public Object root;
    public Object selectedImage;
    public Object multiplierText;
    public final Object cells = new RouletteRow[5];
}
