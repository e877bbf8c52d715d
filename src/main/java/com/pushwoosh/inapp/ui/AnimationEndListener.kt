/*
 * Wraps a no-argument callback as an animator listener, so InAppAnimations' exits can run their
 * end step.
 */
package com.pushwoosh.inapp.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    /**
     * Animator also calls onAnimationEnd after a cancel, so onEnd runs then too.
     */
    override fun onAnimationEnd(animation: Animator) = onEnd()
}
