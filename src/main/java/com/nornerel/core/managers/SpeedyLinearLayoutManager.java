package com.nornerel.core.managers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.CenteringScroller;
import recycler.RecyclerScroller;

/**
 * Its only override replaces the smooth scroller with a CenteringScroller; construction is
 * otherwise plain LinearLayoutManager.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager(int direction) {
        super(direction, false);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void w0(RecyclerView recyclerView, int position) {
        // A new scroller is built for each call, and targetPosition must be set before it is
        // passed to x0.
        RecyclerScroller centeringSmoothScroller = new CenteringScroller(this, recyclerView.getContext(), 3);
        centeringSmoothScroller.targetPosition = position;
        x0(centeringSmoothScroller);
    }
}
