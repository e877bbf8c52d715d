/*
 * One-argument callback that passes each received action straight to a(action) on the held i2.
 */
package com.pushwoosh.inapp.ui

class b2(val a: i2) : (x) -> Unit {
    override fun invoke(action: x) {
        a.a(action)
    }
}
