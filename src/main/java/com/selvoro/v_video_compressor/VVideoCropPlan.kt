/*
 * Holds one crop's oriented and output sizes, pixel and Media3 crops, layout and effect order.
 */
package com.selvoro.v_video_compressor

data class VVideoCropPlan(
    val orientedSize: VVideoSize,
    val pixelCrop: VVideoPixelCrop,
    val media3Crop: VVideoMedia3Crop,
    val outputSize: VVideoSize,
    val presentationLayout: Int,
    val effectOrder: List<VVideoEffectStep>
)
