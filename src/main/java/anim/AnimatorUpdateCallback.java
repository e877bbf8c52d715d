/*
 * Passes a ValueAnimator's ticks to the object it was built with, and the which code picks what
 * the ticks change. Any code other than 2 leaves every tick unanswered.
 */
package anim;

import android.animation.ValueAnimator;

import com.nornerel.core.ui.donate.DonateManager;

/** Case 2: the shop's discount button glows, its inner image fading out and in as the value runs 0 to 2. */
public final class AnimatorUpdateCallback implements ValueAnimator.AnimatorUpdateListener {
    private final Object owner;
    private final int which;

    public AnimatorUpdateCallback(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (which != 2) return;
        DonateManager donate = (DonateManager) owner;
        // Alpha is |1 − value|: 0 gives opaque, 1 gives clear and 2 gives opaque again. The null
        // check skips ticks once the image view is gone.
        if (donate.discountImageInside != null) donate.discountImageInside.setAlpha(Math.abs(1f - (float) animation.getAnimatedValue()));
    }
}
