/*
 * Describes a crop as edge fractions of the frame, each in 0..1. It checks that the edges are
 * ordered, tests for a full frame within a small tolerance, and converts to and from string-keyed
 * maps.
 */
package com.selvoro.v_video_compressor

import kotlin.math.abs

data class VVideoCropRect(
    val left: Double,
    val top: Double,
    val right: Double,
    val bottom: Double
) {
    fun isValid(): Boolean {
        val values = doubleArrayOf(left, top, right, bottom)
        // NaN and infinities fail isFinite, and equal edges such as left = right = 0.5 fail as
        // zero width.
        return values.all { it.isFinite() && it in 0.0..1.0 } &&
            left < right && top < bottom
    }

    /**
     * Each edge may miss its full-frame value by up to 1e-6, so left = 0.0000005 still counts.
     */
    fun isFullFrame(): Boolean =
        isValid() &&
            abs(left) <= FULL_FRAME_TOLERANCE &&
            abs(top) <= FULL_FRAME_TOLERANCE &&
            abs(right - 1.0) <= FULL_FRAME_TOLERANCE &&
            abs(bottom - 1.0) <= FULL_FRAME_TOLERANCE

    fun toMap(): Map<String, Double> = mapOf(
        "left" to left,
        "top" to top,
        "right" to right,
        "bottom" to bottom,
    )

    companion object {
        const val FULL_FRAME_TOLERANCE: Double = 1e-6

        fun fromMap(map: Map<String, Any?>): VVideoCropRect {
            fun coordinate(key: String): Double {
                // Missing keys, nulls and strings all throw here, while any Number, Int included,
                // is widened to Double.
                val value = map[key] as? Number
                    ?: throw IllegalArgumentException("cropRect.$key must be numeric")
                return value.toDouble()
            }

            val crop = VVideoCropRect(
                left = coordinate("left"),
                top = coordinate("top"),
                right = coordinate("right"),
                bottom = coordinate("bottom"),
            )
            // Throws IllegalArgumentException when the edges are out of order or outside 0..1.
            require(crop.isValid()) {
                "cropRect must satisfy 0 <= left < right <= 1 and 0 <= top < bottom <= 1"
            }
            return crop
        }
    }
}
