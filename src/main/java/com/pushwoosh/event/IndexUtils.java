package com.pushwoosh.event;

/**
 * Maps one-based values to zero-based indices.
 */
public abstract class IndexUtils {

    public final static int[] VALUES = new int[]{
            1,
            2,
            3,
            4
    };

    // Maps a one-based value to its zero-based index; zero is not a valid value
    public static int toIndex(int value) {
        // "throw null" raises NullPointerException, so a zero value fails with that exception
        // type.
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

}
