/*
 * Takes view out of its parent when invoked, and does nothing when that parent is missing or is
 * not a ViewGroup.
 */
package com.pushwoosh.inapp.ui

import android.view.ViewGroup

class RemoveFromParent(val view: j1) : () -> Unit {
    /**
     * No-op when the view is already detached, so repeated calls do nothing.
     */
    override fun invoke() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
