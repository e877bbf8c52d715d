/*
 * Loads the shrink and regrow animator sets once from reduce_size and regain_size and aims both at
 * the view passed in. The touched view v is never used. onTouch starts the first set when a finger
 * goes down and the second on up or cancel, and any other touch action starts nothing.
 */
package com.dalrania.matrplauncher.animator;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalrania.matrplauncher.R;

/**
 * The press effect of the launcher's buttons: the view shrinks while pressed and regains its size
 * on release. It returns false, so the view's click listener still fires.
 */
public class ButtonAnimator implements View.OnTouchListener {
    private final AnimatorSet mReduceAnimator;
    private final AnimatorSet mRegainAnimator;

    public ButtonAnimator(Context context, View view) {
        mReduceAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.reduce_size);
        mReduceAnimator.setTarget(view);
        mRegainAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.regain_size);
        mRegainAnimator.setTarget(view);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mReduceAnimator.start();
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so a press that is interrupted, for example when a parent
            // takes over the gesture, still brings the view back to its size.
            case MotionEvent.ACTION_CANCEL:
                mRegainAnimator.start();
                break;
        }
        return false;
    }
}
