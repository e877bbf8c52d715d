/*
 * Builds a notification view and lets a NotyManager drive it. The manager receives accept and
 * dismiss presses and repositions the notes after each show. The view is added to the activity's
 * front layer at the bottom centre, and its place in the stack is read through index. Auto-hide
 * runs on a main-looper handler, which hide clears together with any running animator.
 */
package noty;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.ui.noty.NotyManager;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.DrawableLoader;

/**
 * One notification: its title and text, and for type 1 an accept button beside the dismiss one. It
 * goes by itself after autoHide seconds when that is above 0.
 */
public final class Noty {
    public final int id;
    public final Context ctx;
    public final View view;
    /**
     * Must be set before show or any button press, because both read it at that moment.
     */
    public NotyManager manager;
    public int index = -1;
    public ValueAnimator animator;
    private final int autoHide;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Noty(Context ctx, int id, int type, String title, String text, String packageName, int autoHide) {
        this.ctx = ctx;
        this.id = id;
        this.autoHide = autoHide;
        // Inflated without a parent, so the view has no layout parameters until show adds it.
        view = LayoutInflater.from(ctx).inflate(R.layout.noty, null);
        ((TextView) view.findViewById(R.id.noty_title)).setText(DrawableLoader.toDisplay(title));
        ((TextView) view.findViewById(R.id.noty_text)).setText(DrawableLoader.toDisplay(text));
        View accept = view.findViewById(R.id.noty_accept);
        accept.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(v -> manager.accept(this));
        view.findViewById(R.id.noty_dismiss).setOnClickListener(v -> manager.dismiss(this));
    }

    public boolean isShown() {
        // Shown here means attached to a parent, not visible; hide makes this false.
        return view.getParent() != null;
    }

    public void show() {
        // Wrap-content size (-2) at the bottom centre, raised by the _7sdp dimension.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = ctx.getResources().getDimensionPixelSize(R.dimen._7sdp);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(view, params);
        manager.updatePositions();
        // An autoHide of 5 posts a dismiss after 5000 ms, and a note already removed by then is
        // skipped.
        if (autoHide > 0) handler.postDelayed(() -> {
            if (isShown()) manager.dismiss(this);
        }, autoHide * 1000L);
    }

    public void hide() {
        // Clearing every pending callback first stops a later auto-dismiss of a note that is
        // already hidden.
        handler.removeCallbacksAndMessages(null);
        if (animator != null) animator.cancel();
        if (isShown()) ((FrameLayout) view.getParent()).removeView(view);
    }
}
