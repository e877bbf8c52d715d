/*
 * The cells array is created here with five slots that stay null until filled. Because it is typed
 * Object, readers cast it to AppleCell[].
 */
package holders;

import common.AppleCell;

/** A row of the apple ladder: the row, its "selected" mark, its multiplier and its five apples. */
public final class AppleRow {
    public Object root;
    public Object selectedImage;
    public Object multiplierText;
    public final Object cells = new AppleCell[5];
}
