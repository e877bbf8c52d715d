/*
 * Reacts to an animator ending for one of two owners, chosen by which. It acts only while the
 * ended animator is still the owner's current one, so a stale animation changes nothing.
 */
package com.nornerel.core.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import noty.Noty;

/**
 * Ends of the in-game screens' animations. Case 9: a notification's move is over. Case 8: the
 * shop's discount glow is over and starts again while the shop is up.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    private final Object owner;
    private final int which;

    public AnimationEndListener(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (which == 8) {
            com.nornerel.core.ui.donate.DonateManager donate = (com.nornerel.core.ui.donate.DonateManager) owner;
            // Posting startTimer lets this end callback finish before the next glow run starts. A
            // shop whose view is gone is not restarted.
            if (donate.isCreated() && donate.animationTimer == animation) donate.rootView.post(donate::startTimer);
        }
        if (which == 9 && ((Noty) owner).animator == animation) ((Noty) owner).animator = null;
    }
}
