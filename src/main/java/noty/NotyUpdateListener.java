/*
 * Applies each animation frame to the note's layout. The animator must yield Integer values, and
 * the note must already be shown, because its params are cast to FrameLayout's.
 */
package noty;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

/** Moves a notification to the animated bottom margin. */
public final class NotyUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Noty noty;

    public NotyUpdateListener(Noty noty) {
        this.noty = noty;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noty.view.getLayoutParams();
        params.bottomMargin = (Integer) animation.getAnimatedValue();
        // Setting the params again is what makes the new margin take effect.
        noty.view.setLayoutParams(params);
    }
}
