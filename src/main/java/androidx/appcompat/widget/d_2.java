package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import noty.Noty;

/**
 * Ends of the in-game screens' animations (the app's own class, not the library's). Case 9: a
 * notification's move is over.
 */
public final class d_2 extends AnimatorListenerAdapter {
    private final Object owner;
    private final int which;

    public d_2(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (which == 9 && ((Noty) owner).animator == animation) ((Noty) owner).animator = null;
    }
}
