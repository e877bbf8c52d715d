package androidx.activity;

import android.content.Context;
import android.view.View;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

/** The in-game screens' view helpers (the app's own class, not the library's). */
public final class d_2 {
    /** Gives the view the press feedback of the game's buttons. */
    public static void x(Context context, View view) {
        view.setOnTouchListener(new ButtonAnimator(context, view));
    }

    /** Fades the view to alpha over ms. */
    public static void y(View view, float alpha, long ms) {
        view.animate().alpha(alpha).setDuration(ms).start();
    }
}
