/*
 * Attaches the buttons' ButtonAnimator touch feedback to views and starts alpha fades through each
 * view's own animator.
 */
package com.nornerel.core.ui;

import android.content.Context;
import android.view.View;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

/** The in-game screens' view helpers. */
public final class ViewEffects {
    /** Gives the view the press feedback of the game's buttons. */
    public static void addPressFeedback(Context context, View view) {
        // Replaces any touch listener already on the view.
        view.setOnTouchListener(new ButtonAnimator(context, view));
    }

    /** Fades the view to alpha over ms. */
    public static void fadeTo(View view, float alpha, long ms) {
        view.animate().alpha(alpha).setDuration(ms).start();
    }
}
