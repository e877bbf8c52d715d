/*
 * Shows and hides in-app message views with ViewPropertyAnimator. Entries run 300 ms and raise
 * alpha from 0, while exits run 220 ms and lower it to 0. reduceMotion drops the slide or scale
 * and leaves a plain fade. Exits report their end through AnimationEndListener, so their onEnd
 * also runs after a cancel.
 */
package com.pushwoosh.inapp.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

object InAppAnimations {

    fun fadeIn(view: View) {
        // Alpha is forced to 0 first, so a visible view blinks out before fading in.
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(300).start()
    }

    /**
     * With reduceMotion the view only fades in; otherwise it also slides from slideOffset to 0.
     */
    fun slideIn(view: ViewGroup, slideOffset: Float, reduceMotion: Boolean, onEnd: () -> Unit) {
        view.alpha = 0f
        if (reduceMotion) {
            // withEndAction runs only when the animation finishes, not when it is cancelled,
            // unlike the listener the exits use.
            view.animate().alpha(1f).setDuration(300).withEndAction(onEnd).start()
        } else {
            // The view starts displaced by slideOffset, so a positive offset starts it below its
            // resting place.
            view.translationY = slideOffset
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(300)
                .withEndAction { onEnd() }
                .start()
        }
    }

    /**
     * Exits run 220 ms, shorter than the 300 ms entries.
     */
    fun slideOut(view: ViewGroup, slideOffset: Float, reduceMotion: Boolean, onEnd: () -> Unit) {
        view.animate().run {
            alpha(0f)
            var animator = setDuration(220)
            // Translation is skipped under reduceMotion, leaving a plain fade.
            if (!reduceMotion) animator = animator.translationY(slideOffset)
            // setListener replaces any earlier listener on this view's animator.
            animator.setListener(AnimationEndListener(onEnd))
                .start()
        }
    }

    fun popIn(view: FrameLayout, reduceMotion: Boolean) {
        view.alpha = 0f
        if (reduceMotion) {
            view.animate().alpha(1f).setDuration(300).start()
        } else {
            // Pops in from 88% to full size.
            view.scaleX = 0.88f
            view.scaleY = 0.88f
            view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).start()
        }
    }

    fun popOut(view: FrameLayout, reduceMotion: Boolean, onEnd: () -> Unit) {
        view.animate().run {
            alpha(0f)
            var animator = setDuration(220)
            // Shrinks only to 92%, not back to the 88% entry scale.
            if (!reduceMotion) animator = animator.scaleX(0.92f).scaleY(0.92f)
            animator.setListener(AnimationEndListener(onEnd))
                .start()
        }
    }

    /**
     * Takes onEnd before the view, the reverse of the other exits, and only fades without moving
     * or scaling.
     */
    fun fadeOut(onEnd: () -> Unit, view: View) {
        view.animate().alpha(0f).setDuration(220).setListener(AnimationEndListener(onEnd)).start()
    }
}
