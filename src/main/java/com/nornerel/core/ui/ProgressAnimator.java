/*
 * Wraps a ValueAnimator. Set duration, interpolator and the listeners, then call start(), which
 * reads duration and interpolator once. The listener fields are read on every frame and at the
 * end, so they may be changed while the animation runs.
 */
package com.nornerel.core.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Runs a value from one number to another over duration ms, telling tickListener each frame and
 * endListener at the end.
 */
public class ProgressAnimator {
    public interface TickListener {
        void onTick(float value);
    }

    public TickListener tickListener;
    public Runnable endListener;
    public TimeInterpolator interpolator;
    public long duration;
    private final ValueAnimator animator;

    public ProgressAnimator(float from, float to) {
        animator = ValueAnimator.ofFloat(from, to);
    }

    public void start() {
        animator.setDuration(duration);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            if (tickListener != null) tickListener.onTick((Float) a.getAnimatedValue());
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                // ValueAnimator also ends a run that is cancelled, so cancel() triggers
                // endListener as well.
                if (endListener != null) endListener.run();
            }
        });
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
