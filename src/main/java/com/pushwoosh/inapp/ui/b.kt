/*
 * Zero-argument callback that calls a() on the held e's a property, skipping when it is null.
 */
package com.pushwoosh.inapp.ui

class b(val a: e) : () -> Unit {
    override fun invoke() {
        a.a?.a()
    }
}
