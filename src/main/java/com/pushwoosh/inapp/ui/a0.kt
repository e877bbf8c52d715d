package com.pushwoosh.inapp.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class a0(val a: () -> Unit) : AnimatorListenerAdapter() {
    /**
     * Animator also calls onAnimationEnd after a cancel, so a runs then too.
     */
    override fun onAnimationEnd(animation: Animator) = a()
}
