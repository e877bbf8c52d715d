/*
 * Names three dimension-handling modes; fromString matches a string exactly against each mode's
 * value, otherwise null.
 */
package com.selvoro.v_video_compressor

enum class VDimensionHandling(val value: String) {
    AUTO_ALIGN("AUTO_ALIGN"),
    LETTERBOX("LETTERBOX"),
    EXACT("EXACT");

    companion object {
        fun fromString(value: String?): VDimensionHandling? {
            return values().find { it.value == value }
        }
    }
}
