/*
 * Extends LinearLayoutManager so that every smooth scroll goes through a CenteringScroller. It
 * builds that scroller from this manager, the view's context and the value 3. The one-argument
 * constructor gives the superclass no context and fixes reverseLayout at false, so only the
 * orientation can be chosen.
 */
package com.nornerel.core.managers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.CenteringScroller;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Orientation comes from direction; the context passed up is null and reverseLayout is always
     * false.
     */
    public SpeedyLinearLayoutManager(int direction) {
        super(null, direction, false);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each call, and targetPosition must be set before it is
        // passed to startSmoothScroll.
        LinearSmoothScroller centeringSmoothScroller = new CenteringScroller(this, recyclerView.getContext(), 3);
        centeringSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centeringSmoothScroller);
    }
}
