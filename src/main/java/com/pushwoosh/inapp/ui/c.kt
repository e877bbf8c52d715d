/*
 * Zero-argument callback that forwards every invocation to d() on the held e, returning nothing.
 */
package com.pushwoosh.inapp.ui

class c(val a: e) : () -> Unit {
    override fun invoke() {
        a.d()
    }
}
