/*
 * A plain mutable holder whose fields are typed Object, so every reader casts them back.
 */
package common;

/** An apple of the apple ladder: the cell, its background and its image. */
public final class AppleCell {
    public Object root;
    public Object background;
    public Object image;
}
