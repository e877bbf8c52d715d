/*
 * Animates a view inside a LinearLayout between two heights and two top margins by rewriting its
 * layout params on every frame. The constructor applies the starting params at once. Each frame
 * spreads the total change first into the margin and then into the height. The last frame leaves
 * the height as wrap_content and the view shown or gone.
 */
package com.dalrania.matrplauncher.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class InputResizeAnimation extends Animation {
    final int mFromHeight;
    final int mToHeight;
    final int mFromMarginTop;
    final int mToMarginTop;
    final boolean mReverse;
    final View mView;
    final int mTargetHeight;

    public InputResizeAnimation(View view, int fromHeight, int toHeight, int fromMarginTop, int toMarginTop, boolean reverse) {
        mView = view;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
        mFromMarginTop = fromMarginTop;
        mToMarginTop = toMarginTop;
        mReverse = reverse;
        // This is the total distance covered by height and margin together; height 0 to 100 with
        // margin 0 to 20 gives 120.
        mTargetHeight = (toHeight - fromHeight + toMarginTop - fromMarginTop);
        // In reverse the view starts at the end values and the animation runs back toward the
        // start ones.
        if (reverse) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = toMarginTop;
            ((LinearLayout.LayoutParams) view.getLayoutParams()).height = toHeight;
        } else {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = fromMarginTop;
            ((LinearLayout.LayoutParams) view.getLayoutParams()).height = fromHeight;
        }
        view.requestLayout();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The final frame sets wrap_content rather than mToHeight, so the view settles at its
        // measured size; in reverse it is hidden rather than shrunk to the start size.
        if (interpolatedTime == 1) {
            ((LinearLayout.LayoutParams) mView.getLayoutParams()).topMargin = mToMarginTop;
            mView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            mView.requestLayout();
            mView.setVisibility(mReverse ? View.GONE : View.VISIBLE);
        } else {
            // Reversing the time lets the same growth formula shrink the view back.
            float time = mReverse ? 1 - interpolatedTime : interpolatedTime;
            int height = (int) (mTargetHeight * time);
            // The margin grows first and the height only after it is used up. At 120 × 0.1 = 12
            // the margin is 12 and the layout height 0; at 60 they are 20 and 40. Both grow from
            // their starting values.
            int margin = mFromMarginTop + Math.min(mToMarginTop - mFromMarginTop, height);
            ((LinearLayout.LayoutParams) mView.getLayoutParams()).topMargin = margin;
            ((LinearLayout.LayoutParams) mView.getLayoutParams()).height = mFromHeight + height - (margin - mFromMarginTop);
            mView.requestLayout();
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that this animation changes the view's size, not only
        // how it is drawn.
        return true;
    }
}
