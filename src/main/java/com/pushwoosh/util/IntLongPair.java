/*
 * Immutable pair of an int and a long timestamp; the constructor takes the timestamp first.
 */
package com.pushwoosh.util;

public final class IntLongPair {
    public final int number;
    public final long timestamp;

    public IntLongPair(long timestamp, int number) {
        this.number = number;
        this.timestamp = timestamp;
    }
}
