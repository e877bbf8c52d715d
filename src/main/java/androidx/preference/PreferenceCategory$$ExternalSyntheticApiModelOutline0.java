/*
 * Static helpers that each make one call into Android media APIs: reading from and sizing a
 * MediaParser input, casting an object to its reader type, and creating a video performance point
 * and media-metrics builders.
 */
package androidx.preference;

import android.media.MediaCodecInfo;
import android.media.MediaParser.InputReader;
import android.media.metrics.EditingEndedEvent;
import android.media.metrics.MediaItemInfo;

public final class PreferenceCategory$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns the reader's own read result, with no bounds check here; any IOException it throws
     * reaches the caller unchanged.
     */
    public static int m(InputReader inputReader, byte[] buffer, int offset, int readLength) throws java.io.IOException {
        return inputReader.read(buffer, offset, readLength);
    }

    public static long m(InputReader inputReader) {
        return inputReader.getLength();
    }

    /**
     * Each call creates a new point, keeping the width, height, frame-rate argument order.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    /**
     * A null object passes the cast unchanged; any other non-InputReader object throws
     * ClassCastException.
     */
    public static InputReader m(Object object) {
        return (InputReader) object;
    }

    public static EditingEndedEvent.Builder m(int finalState) {
        return new EditingEndedEvent.Builder(finalState);
    }

    public static MediaItemInfo.Builder m() {
        return new MediaItemInfo.Builder();
    }

    public static void m_3() {
    }
}
