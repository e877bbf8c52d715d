/*
 * Holds one mutable float that several objects read and write through a shared reference. It
 * starts at -1000.
 */
package refs;

/** A value a roll's ticks share: the time its shown digits last changed. */
public final class ValueRef {
    public float value = -1000f;
}
