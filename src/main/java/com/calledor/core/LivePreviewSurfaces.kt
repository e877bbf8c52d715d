package com.calledor.core

import android.os.Build
import android.util.Log
import com.rennebex.Main
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry

/**
 * Pairs Dart's preview widgets with [TextureRegistry.SurfaceProducer]s and hands their surfaces to the
 * native side through [Main.livePreviewSurface].
 *
 * Needs API 29. Below that, or when the native library isn't loaded, `create` hands back null.
 */
class LivePreviewSurfaces(
    messenger: BinaryMessenger,
    private val textures: TextureRegistry,
) : MethodChannel.MethodCallHandler {

    private val channel = MethodChannel(messenger, "live_preview")
    /**
     * Keyed by producer id. A producer is stored only after it attaches, and releasing an unknown
     * id does nothing.
     */
    private val producers = HashMap<Long, TextureRegistry.SurfaceProducer>()

    init {
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "create" -> {
                val width = call.argument<Int>("width") ?: 0
                val height = call.argument<Int>("height") ?: 0
                result.success(create(width, height))
            }
            "release" -> {
                // Read as Number because Dart ints can arrive as Integer or Long. A missing id
                // falls back to 0.
                release((call.argument<Number>("id") ?: 0).toLong())
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun create(width: Int, height: Int): Long? {
        // Missing, zero or negative sizes return null without creating a producer.
        if (width <= 0 || height <= 0) return null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.d(TAG, "surface skipped on api ${Build.VERSION.SDK_INT}, frames go as pixels")
            return null
        }

        val producer = textures.createSurfaceProducer()
        producer.setSize(width, height)
        val id = producer.id()

        // The surface can be recreated or cleaned up later, so the native binding follows these callbacks.
        producer.setCallback(object : TextureRegistry.SurfaceProducer.Callback {
            override fun onSurfaceAvailable() {
                Log.d(TAG, "surface $id available")
                attach(id, producer.surface)
                // "reset" tells Dart that the surface behind this id has been replaced.
                channel.invokeMethod("reset", id)
            }

            override fun onSurfaceCleanup() {
                Log.d(TAG, "surface $id cleanup")
                // Native gets null so it stops drawing into a surface that is being cleaned up.
                attach(id, null)
            }
        })

        // This first attach also serves as the check that the native library is loaded.
        if (!attach(id, producer.surface)) {
            // The native library isn't loaded, so no surface id is handed back.
            producer.release()
            return null
        }
        producers[id] = producer
        Log.d(TAG, "surface $id created ${width}x$height")
        return id
    }

    /** False when native isn't loaded yet, rather than crashing the platform channel. */
    private fun attach(id: Long, surface: Any?): Boolean = try {
        Main.livePreviewSurface(id, surface)
        true
    } catch (_: UnsatisfiedLinkError) {
        false
    }

    private fun release(id: Long) {
        val producer = producers.remove(id) ?: return
        Log.d(TAG, "surface $id released")
        // Unbind the native side before releasing the producer.
        attach(id, null)
        producer.release()
    }

    private companion object {
        const val TAG = "LIVE_PREVIEW"
    }
}
