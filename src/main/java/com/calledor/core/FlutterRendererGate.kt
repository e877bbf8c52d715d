/*
 * Decides once per process which GPU the device has, then answers on each call whether the Skia
 * renderer is wanted for it. The renderer name is read lazily on the first use of renderer, while
 * the GPU list is reloaded from preferences on every shouldUseSkia call, so a saveSkiaGpus takes
 * effect on the next check. The probe makes a context and a 1x1 pbuffer current, reads
 * GL_RENDERER, then unbinds and destroys both.
 */
package com.calledor.core

import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.Log

/**
 * Decides whether Flutter should render with Skia.
 *
 * The device's `GL_RENDERER` is probed once through a throwaway EGL context and matched against a
 * comma-separated list stored in `flutter_renderer_prefs` under `skia_gpus`, defaulting to
 * [DEFAULT_SKIA_GPUS]. Entries match by substring of `GL_RENDERER`, case-insensitively. A failed
 * probe reads as "unknown".
 */
object FlutterRendererGate {

    private const val TAG = "FlutterRendererGate"
    private const val PREFS_NAME = "flutter_renderer_prefs"
    private const val KEY_SKIA_GPUS = "skia_gpus"

    private const val DEFAULT_SKIA_GPUS = "Rogue GM"

    /**
     * Lazy, so the EGL probe runs at most once; a failed or null probe is cached as "unknown" and
     * matched like any other name.
     */
    val renderer: String by lazy { readRendererSafe() ?: "unknown" }

    /** True when Flutter should run the Skia renderer. */
    fun shouldUseSkia(context: Context): Boolean {
        val gpus = loadSkiaGpus(context)
        // Example: renderer "Rogue GM 1234" with list "foo, rogue gm" gives ["foo", "rogue gm"],
        // and the second entry matches ignoring case, so true; an empty list gives false.
        val skia = gpus.any { renderer.contains(it, ignoreCase = true) }
        Log.i(TAG, "GL_RENDERER=$renderer, skia_gpus=$gpus, skia=$skia")
        return skia
    }

    /** Persists the comma-separated GPU list checked by [shouldUseSkia]. */
    fun saveSkiaGpus(context: Context, gpus: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_SKIA_GPUS, gpus)
            .apply()
    }

    /**
     * A stored value replaces the default entirely; ",a , ,b" yields ["a", "b"], and a blank
     * string yields an empty list.
     */
    private fun loadSkiaGpus(context: Context): List<String> =
        (context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_SKIA_GPUS, null) ?: DEFAULT_SKIA_GPUS)
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Catching Throwable keeps any EGL or GL failure inside the lazy initializer from propagating.
     */
    private fun readRendererSafe(): String? = try {
        readRenderer()
    } catch (throwable: Throwable) {
        Log.w(TAG, "GL_RENDERER probe failed", throwable)
        null
    }

    private fun readRenderer(): String? {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == EGL14.EGL_NO_DISPLAY) return null
        val version = IntArray(2)
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) return null
        val config = chooseConfig(display) ?: return null
        val context = EGL14.eglCreateContext(
            display, config, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0,
        )
        val surface = EGL14.eglCreatePbufferSurface(
            display, config, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0,
        )
        return try {
            // glGetString needs a current context, so a failed eglMakeCurrent yields null.
            if (EGL14.eglMakeCurrent(display, surface, surface, context)) GLES20.glGetString(GLES20.GL_RENDERER) else null
        } finally {
            release(display, context, surface)
        }
    }

    private fun chooseConfig(display: EGLDisplay): EGLConfig? {
        val attrs = intArrayOf(
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE,
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        val ok = EGL14.eglChooseConfig(display, attrs, 0, configs, 0, 1, count, 0)
        return if (ok && count[0] > 0) configs[0] else null
    }

    private fun release(display: EGLDisplay, context: EGLContext, surface: EGLSurface) {
        // Unbinds first so nothing is current while destroyed; the guards skip handles whose
        // creation failed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
        if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context)
    }
}
