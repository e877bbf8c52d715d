/*
 * Builds the Media3 renderers factory for video playback. create always enables decoder fallback
 * and, only on devices that needsSoftwareFirstVideo matches by hardware or manufacturer, installs
 * a codec selector. That selector reorders the decoder list for AVC and HEVC so that software
 * decoders come before hardware ones, keeping the original order within each group.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.os.Build;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Настройка декодеров Media3.
 *
 * <ol>
 *   <li>Всегда включается {@code setEnableDecoderFallback(true)} — повтор с другими декодерами
 *       при ошибке инициализации декодера.</li>
 *   <li><b>Kirin / Huawei / Honor:</b> для {@code video/avc} и {@code video/hevc} программные
 *       декодеры ({@code OMX.google.*}, {@code c2.android.*} или без аппаратного ускорения)
 *       ставятся перед аппаратными.</li>
 * </ol>
 */
public final class NornerelDecoderFallback {

    /**
     * MIME types whose decoder list gets reordered; lists for any other type pass through
     * unchanged.
     */
    static final Set<String> SOFTWARE_FIRST_MIME_TYPES =
            Collections.unmodifiableSet(
                    new HashSet<>(Arrays.asList("video/avc", "video/hevc")));

    static final MediaCodecSelector SOFTWARE_FIRST_VIDEO_SELECTOR =
            (mimeType, requiresSecureDecoder, requiresTunnelingDecoder) -> {
                List<MediaCodecInfo> decoderInfos =
                        MediaCodecUtil.getDecoderInfos(
                                mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                // Other MIME types, and lists of zero or one decoder, have nothing to reorder, so
                // the MediaCodecUtil list is returned as is.
                if (!SOFTWARE_FIRST_MIME_TYPES.contains(mimeType)
                        || decoderInfos.size() <= 1) {
                    return decoderInfos;
                }
                List<MediaCodecInfo> software = new ArrayList<>(decoderInfos.size());
                List<MediaCodecInfo> hardware = new ArrayList<>(decoderInfos.size());
                for (MediaCodecInfo info : decoderInfos) {
                    if (isSoftware(info)) {
                        software.add(info);
                    } else {
                        hardware.add(info);
                    }
                }
                // With no software decoder, the split would only copy the list, so the original
                // list is returned instead.
                if (software.isEmpty()) {
                    return decoderInfos;
                }
                // Hardware decoders are appended after software ones, so a list [hw A, sw B, hw C]
                // becomes [sw B, hw A, hw C].
                software.addAll(hardware);
                return software;
            };

    private NornerelDecoderFallback() {}

    public static DefaultRenderersFactory create(Context context) {
        DefaultRenderersFactory factory = new DefaultRenderersFactory(context)
                .setEnableDecoderFallback(true);
        // The custom selector is set only when the device check passes; otherwise the factory
        // keeps its default selector.
        if (needsSoftwareFirstVideo()) {
            factory.setMediaCodecSelector(SOFTWARE_FIRST_VIDEO_SELECTOR);
        }
        return factory;
    }

    static boolean needsSoftwareFirstVideo() {
        // String.valueOf turns a null field into "null", so lowercasing cannot throw, and
        // Locale.ROOT keeps matching independent of the device locale.
        String hardware = String.valueOf(Build.HARDWARE).toLowerCase(Locale.ROOT);
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        return hardware.contains("kirin")
                || hardware.startsWith("hi3")
                || "huawei".equals(manufacturer)
                || "honor".equals(manufacturer);
    }

    private static boolean isSoftware(MediaCodecInfo info) {
        // A decoder not marked as hardware accelerated counts as software even when its name has
        // neither known prefix.
        if (!info.hardwareAccelerated) {
            return true;
        }
        String name = info.name;
        return name.startsWith("OMX.google.") || name.startsWith("c2.android.");
    }
}
