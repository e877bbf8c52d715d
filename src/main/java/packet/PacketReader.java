/*
 * DataInputStream reads big-endian, so every int is byte-reversed; for example, bytes 01 00 00 00
 * give 1. Stream failures are rethrown unchecked.
 */
package packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads the shop's records that the engine hands over: little-endian ints and floats, and texts as
 * an int length and that many windows-1251 bytes. It reads straight from input, ahead of nothing,
 * so a caller may take single bytes from input between fields.
 */
public class PacketReader {
    public final DataInputStream input;

    public PacketReader(DataInputStream input) {
        this.input = input;
    }

    public int readInt() {
        try {
            return Integer.reverseBytes(input.readInt());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public float readFloat() {
        // Reinterprets the bits of the reversed int, so floats use the same byte order as ints.
        return Float.intBitsToFloat(readInt());
    }

    public String readString() {
        // A zero length yields an empty string, and a negative one throws before any bytes are
        // read. readFully fails if the stream ends early.
        byte[] bytes = new byte[readInt()];
        try {
            input.readFully(bytes);
            return new String(bytes, "windows-1251");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
