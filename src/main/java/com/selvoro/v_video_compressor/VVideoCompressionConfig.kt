/*
 * Holds the settings for one video compression and builds them from a loosely typed map, filling
 * in defaults for entries that are missing or mistyped.
 */
package com.selvoro.v_video_compressor

data class VVideoCompressionConfig(
    val quality: VVideoCompressQuality,
    val outputPath: String? = null,
    val deleteOriginal: Boolean = false,
    val fallbackToOriginalIfNotSmaller: Boolean = true,
    val includeAudio: Boolean = true,
    val advanced: VVideoAdvancedConfig? = null
) {
    companion object {
        /**
         * Each entry is read with a safe cast, so a value of the wrong type is treated as absent:
         * the quality name falls back to "MEDIUM" before fromString resolves it, and the three
         * flags fall back to false, true and true.
         */
        fun fromMap(map: Map<String, Any>): VVideoCompressionConfig {
            return VVideoCompressionConfig(
                quality = VVideoCompressQuality.fromString(
                    map["quality"] as? String ?: "MEDIUM"
                ),
                outputPath = map["outputPath"] as? String,
                deleteOriginal = map["deleteOriginal"] as? Boolean ?: false,
                fallbackToOriginalIfNotSmaller = map["fallbackToOriginalIfNotSmaller"] as? Boolean ?: true,
                includeAudio = map["includeAudio"] as? Boolean ?: true,
                advanced = VVideoAdvancedConfig.fromMap(map["advanced"] as? Map<String, Any?>)
            )
        }
    }
}
