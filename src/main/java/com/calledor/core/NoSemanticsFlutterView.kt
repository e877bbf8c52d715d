/*
 * Flutter view that keeps accessibility semantics switched off. It exposes no node provider, and
 * while attached to an engine it reposts a runnable every second that disables the renderer's
 * semantics and clears the accessibility message handler.
 */
package com.calledor.core

import android.content.Context
import android.view.accessibility.AccessibilityNodeProvider
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine

@Suppress("SameParameterValue")
class NoSemanticsFlutterView(context: Context, flutterSurfaceView: FlutterSurfaceView) : FlutterView(context, flutterSurfaceView) {
    private val intervalMs = 1000L

    override fun attachToFlutterEngine(flutterEngine: FlutterEngine) {
        super.attachToFlutterEngine(flutterEngine)
        // Периодически удаляем обработчики accessibilityChannel каждые 1 сек
        this.removeCallbacks(disableSemanticsRunnable)
        this.post(disableSemanticsRunnable)
    }

    override fun detachFromFlutterEngine() {
        // Stops the loop before detaching, so the runnable does not keep reposting itself.
        this.removeCallbacks(disableSemanticsRunnable)
        super.detachFromFlutterEngine()
    }

    /**
     * Returning null gives accessibility services no virtual node tree for this view.
     */
    override fun getAccessibilityNodeProvider(): AccessibilityNodeProvider? {
        return null
    }

    // Периодически удаляем обработчики accessibilityChannel, чтобы избежать семантики
    private val disableSemanticsRunnable = object : Runnable {
        override fun run() {
            attachedFlutterEngine?.renderer?.setSemanticsEnabled(false)
            attachedFlutterEngine?.accessibilityChannel?.setAccessibilityMessageHandler(null)
            this@NoSemanticsFlutterView.postDelayed(this, intervalMs)
        }
    }
}
