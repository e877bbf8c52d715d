/*
 * Horizontal, non-reversed linear layout manager for a RecyclerView. Its w0 override scrolls to a
 * position using a CenteringScroller in place of the default scroller.
 */
package com.calledor.game.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import scroll.CenteringScroller;
import scroll.RecyclerScroller;

public class LauncherLinearLayoutManager extends LinearLayoutManager
{
    /**
     * The no-argument form fixes the orientation to horizontal and not reversed; the four-argument
     * form takes its settings from the attributes.
     */
    public LauncherLinearLayoutManager() {
        super(HORIZONTAL, false);
    }

    public LauncherLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)  {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void w0(RecyclerView recyclerView, int position) {
        // The scroller is built from this manager, the view's context and 5, given its target
        // position, and then passed to x0.
        RecyclerScroller linearSmoothScroller = new CenteringScroller(this, recyclerView.getContext(), 5);
        linearSmoothScroller.targetPosition = position;
        x0(linearSmoothScroller);
    }
}
