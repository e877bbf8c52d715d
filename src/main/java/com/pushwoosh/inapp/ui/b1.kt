package com.pushwoosh.inapp.ui

import android.view.ViewGroup

class b1(val a: j1) : () -> Unit {
    /**
     * No-op when the view is already detached, so repeated calls do nothing.
     */
    override fun invoke() {
        (a.parent as? ViewGroup)?.removeView(a)
    }
}
