// Stand-in for RakNet's bit stream inside the native engine (a Robolectric shadow of the natives of
// com.nornerel.core.raknet.BitStream): each handle is a small byte stream, written at its end and
// read from its read offset, byte-aligned, numbers big-endian.
package nativeengine;

import com.nornerel.core.raknet.BitStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(BitStream.class)
public class ShadowBitStream {
    private static final class Stream {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int readOffset;

        ByteBuffer read(int n) {
            byte[] all = bytes.toByteArray();
            ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOfRange(all, Math.min(readOffset, all.length), Math.min(readOffset + n, all.length)));
            readOffset += n;
            return ByteBuffer.allocate(n).put(buffer).flip();
        }

        void write(ByteBuffer buffer) {
            bytes.write(buffer.array(), 0, buffer.position());
        }
    }

    private static final Map<Long, Stream> streams = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private static Stream of(long handle) {
        Stream stream = streams.get(handle);
        if (stream == null) throw new IllegalStateException("no bit stream " + handle);
        return stream;
    }

    @Implementation
    protected long nativeBitStreamConst1() {
        long handle = nextHandle.getAndIncrement();
        streams.put(handle, new Stream());
        return handle;
    }

    @Implementation
    protected long nativeBitStreamConst2(byte[] data, int numberOfBytes) {
        long handle = nativeBitStreamConst1();
        of(handle).bytes.write(data, 0, numberOfBytes);
        return handle;
    }

    @Implementation
    protected long nativeBitStreamConst3(long original) {
        byte[] data = of(original).bytes.toByteArray();
        return nativeBitStreamConst2(data, data.length);
    }

    @Implementation
    protected void nativeBitStreamDest(long handle) {
        streams.remove(handle);
    }

    @Implementation
    protected int nativeBitStreamGetReadOffset(long handle) {
        // Offsets are reported in bits but kept as whole bytes, so the value is always a multiple
        // of 8, unlike RakNet, which counts single bits.
        return of(handle).readOffset * 8;
    }

    @Implementation
    protected int nativeBitStreamGetWriteOffset(long handle) {
        return of(handle).bytes.size() * 8;
    }

    @Implementation
    protected void nativeBitStreamSetReadOffset(long handle, int offset) {
        // RakNet keeps the read offset to the bit; this stub rounds down to bytes, so setting 12
        // bits puts reading at byte 1 and reads back as 8.
        of(handle).readOffset = offset / 8;
    }

    @Implementation
    protected void nativeBitStreamIgnoreBits(long handle, int numberOfBits) {
        // The same byte rounding applies: ignoring 3 bits moves nothing here, where RakNet would
        // skip them.
        of(handle).readOffset += numberOfBits / 8;
    }

    @Implementation
    protected void nativeBitStreamResetReadPointer(long handle) {
        of(handle).readOffset = 0;
    }

    @Implementation
    protected void nativeBitStreamReset(long handle) {
        of(handle).bytes.reset();
        of(handle).readOffset = 0;
    }

    @Implementation
    protected boolean nativeBitStreamReadBool(long handle) {
        return of(handle).read(1).get() != 0;
    }

    @Implementation
    protected byte nativeBitStreamReadByte(long handle) {
        return of(handle).read(1).get();
    }

    @Implementation
    protected short nativeBitStreamReadShort(long handle) {
        return of(handle).read(2).getShort();
    }

    @Implementation
    protected int nativeBitStreamReadInt(long handle) {
        return of(handle).read(4).getInt();
    }

    @Implementation
    protected long nativeBitStreamReadLong(long handle) {
        return of(handle).read(8).getLong();
    }

    @Implementation
    protected float nativeBitStreamReadFloat(long handle) {
        return of(handle).read(4).getFloat();
    }

    @Implementation
    protected byte[] nativeBitStreamReadString(long handle, int numberOfCharacters) {
        return of(handle).read(numberOfCharacters).array();
    }

    @Implementation
    protected void nativeBitStreamWriteBool(long handle, boolean value) {
        // A bool takes a whole byte here, where RakNet writes a single bit, so the offsets that
        // follow differ from the library's.
        of(handle).write(ByteBuffer.allocate(1).put((byte) (value ? 1 : 0)));
    }

    @Implementation
    protected void nativeBitStreamWriteByte(long handle, byte value) {
        of(handle).write(ByteBuffer.allocate(1).put(value));
    }

    @Implementation
    protected void nativeBitStreamWriteShort(long handle, short value) {
        of(handle).write(ByteBuffer.allocate(2).putShort(value));
    }

    @Implementation
    protected void nativeBitStreamWriteInt(long handle, int value) {
        of(handle).write(ByteBuffer.allocate(4).putInt(value));
    }

    @Implementation
    protected void nativeBitStreamWriteLong(long handle, long value) {
        of(handle).write(ByteBuffer.allocate(8).putLong(value));
    }

    @Implementation
    protected void nativeBitStreamWriteFloat(long handle, float value) {
        of(handle).write(ByteBuffer.allocate(4).putFloat(value));
    }

    /** numberOfCharacters bytes go in: the text's bytes, cut or padded with zeros. */
    @Implementation
    protected void nativeBitStreamWriteString(long handle, byte[] buf, int numberOfCharacters) {
        of(handle).write(ByteBuffer.allocate(numberOfCharacters).put(Arrays.copyOf(buf, numberOfCharacters)));
    }
}
