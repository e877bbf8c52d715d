/*
 * These functions run in native code, so the library must be loaded before any call or the call
 * fails with UnsatisfiedLinkError.
 */
package com.rennebex

// JNI entry points of libnornerel's loader: where the library lies in memory and its symbols, for
// Sentry's native frames.
object libLoader {
    @JvmStatic external fun base(): Long
    @JvmStatic external fun execEnd(): Long
    @JvmStatic external fun getSym(addr: Long): String?
}
