/*
 * Names the kinds of step that VVideoCropPlan.effectOrder lists in order.
 */
package com.selvoro.v_video_compressor

enum class VVideoEffectStep {
    EXPLICIT_ROTATION,
    CROP,
    PRESENTATION
}
