/*
 * Sorts notes in ascending order of index, so indexes 2, -1 and 0 come out as -1, 0, 2.
 */
package noty;

import java.util.Comparator;

/** Orders the notifications by their place in the stack; a new one (index -1) goes to the bottom. */
public final class NotyComparator implements Comparator<Noty> {
    private final int which;

    public NotyComparator(int which) {
        this.which = which;
    }

    @Override
    public int compare(Noty a, Noty b) {
        return Integer.compare(a.index, b.index);
    }
}
