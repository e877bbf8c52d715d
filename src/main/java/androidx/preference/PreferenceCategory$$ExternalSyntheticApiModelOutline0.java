package androidx.preference;

import android.media.MediaCodecInfo;
import android.media.MediaParser.InputReader;
import android.media.metrics.EditingEndedEvent;
import android.media.metrics.MediaItemInfo;

public final class PreferenceCategory$$ExternalSyntheticApiModelOutline0 {
    public static int m(InputReader inputReader, byte[] bArr, int i, int i2) throws java.io.IOException {
        return inputReader.read(bArr, i, i2);
    }

    /**
     * The platform reports -1 when the input length is unknown.
     */
    public static long m(InputReader inputReader) {
        return inputReader.getLength();
    }

    /**
     * The arguments are width, height and frame rate, in that order.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int i, int i2, int i3) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(i, i2, i3);
    }

    /**
     * A null obj passes the cast unchanged; any other non-InputReader object throws
     * ClassCastException.
     */
    public static InputReader m(Object obj) {
        return (InputReader) obj;
    }

    public static EditingEndedEvent.Builder m(int i) {
        return new EditingEndedEvent.Builder(i);
    }

    public static MediaItemInfo.Builder m() {
        return new MediaItemInfo.Builder();
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void m_3() {
    }
}
