/*
 * Wraps a native bit stream held in the long handle and forwards each read and write to a native
 * method that takes that handle. A stream can be freshly allocated by native code, adopted from an
 * existing native pointer, or created natively from another stream's handle. close() destroys the
 * native object and zeroes the handle, so try-with-resources frees it, and calls made after close
 * pass 0 to native code. Strings cross the boundary as windows-1251 bytes in both directions.
 */
package com.nornerel.core.raknet;

import java.io.UnsupportedEncodingException;

public class BitStream implements AutoCloseable {
    /**
     * Native address of the stream. It is public so that RakNetClient can pass it straight to its
     * own native send call, and it is 0 after close.
     */
    public long handle;

    public BitStream() {
        this.handle = nativeBitStreamConst1();
    }
    
    /**
     * Adopts the pointer as it is, so a later close on this wrapper destroys that native object
     * too.
     */
    public BitStream(long ptr) {
        this.handle = ptr;
    }

    /**
     * Passes the other stream's handle to native code and keeps the handle that comes back, rather
     * than reusing the other wrapper's handle.
     */
    public BitStream(BitStream stream) {
        this.handle = nativeBitStreamConst3(stream.handle);
    }

    private native long nativeBitStreamConst1();
    
    private native long nativeBitStreamConst2(byte[] data, int numberOfBytes);
    
    private native long nativeBitStreamConst3(long original);
    
    private native void nativeBitStreamDest(long handle);
    
    private native int nativeBitStreamGetReadOffset(long handle);
    
    private native int nativeBitStreamGetWriteOffset(long handle);
    
    private native void nativeBitStreamIgnoreBits(long handle, int numberOfBits);
    
    private native boolean nativeBitStreamReadBool(long handle);
    
    private native byte nativeBitStreamReadByte(long handle);
    
    private native float nativeBitStreamReadFloat(long handle);
    
    private native int nativeBitStreamReadInt(long handle);
    
    private native long nativeBitStreamReadLong(long handle);
    
    private native short nativeBitStreamReadShort(long handle);

    private native byte[] nativeBitStreamReadString(long handle, int numberOfCharacters);
    
    private native void nativeBitStreamReset(long handle);
    
    private native void nativeBitStreamResetReadPointer(long handle);
    
    private native void nativeBitStreamResetWritePointer(long handle);

    private native void nativeBitStreamSetReadOffset(long handle, int offset);
    
    private native void nativeBitStreamSetWriteOffset(long handle, int offset);

    private native void nativeBitStreamWriteBool(long handle, boolean value);
    
    private native void nativeBitStreamWriteByte(long handle, byte value);
    
    private native void nativeBitStreamWriteFloat(long handle, float value);

    private native void nativeBitStreamWriteInt(long handle, int value);

    private native void nativeBitStreamWriteLong(long handle, long value);
    
    private native void nativeBitStreamWriteShort(long handle, short value);
    
    private native void nativeBitStreamWriteString(long handle, byte[] buf, int numberOfCharacters);

    @Override
    public final void close() {
        nativeBitStreamDest(this.handle);
        // Zeroing marks the wrapper as closed; a second close then hands 0 to the native
        // destructor.
        this.handle = 0;
    }

    public final boolean readBool() {
        return nativeBitStreamReadBool(this.handle);
    }

    public final byte readByte() {
        return nativeBitStreamReadByte(this.handle);
    }

    public final float readFloat() {
        return nativeBitStreamReadFloat(this.handle);
    }

    public final int readInt() {
        return nativeBitStreamReadInt(this.handle);
    }

    /**
     * characters is passed to native code as the amount to read, and the returned bytes are
     * decoded as windows-1251; if that charset is unsupported, the method falls back to an empty
     * string.
     */
    public final String readString(int characters) {
        byte[] bytes = nativeBitStreamReadString(this.handle, characters);
        String string = "";

        try {
            string = new String(bytes, "windows-1251");
        } catch (UnsupportedEncodingException unused) {
        }

        return string;
    }

    public final void writeBool(boolean value) {
        nativeBitStreamWriteBool(this.handle, value);
    }

    public final void writeByte(byte value) {
        nativeBitStreamWriteByte(this.handle, value);
    }

    public final void writeInt(int value) {
        nativeBitStreamWriteInt(this.handle, value);
    }

    /**
     * The string is encoded as windows-1251 before the native write; if that fails, a zero-length
     * array is sent with the caller's characters count. The count is passed separately and is
     * never checked against bytes.length.
     */
    public final void writeString(int characters, String string) {
        byte[] bytes = new byte[0];
        try {
            bytes = string.getBytes("windows-1251");
        } catch (UnsupportedEncodingException unused) {
        }

        nativeBitStreamWriteString(this.handle, bytes, characters);
    }
}
