/*
 * A LinearLayoutManager whose w0 override builds a CenteringScroller from the RecyclerView's
 * context, stores the requested position in its a field and passes it to x0. The constructors pass
 * orientation, reverse layout or XML attributes on to the superclass.
 */
package com.nornerel.core.ui.donate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e1.CenteringScroller;
import e1.RecyclerScroller;

public class DonateLinearLayoutManager extends LinearLayoutManager {
    @Override
    public final void w0(RecyclerView rv, int position) {
        // Each call builds a new scroller for the given position.
        RecyclerScroller RecyclerViewAdapterHouses = new CenteringScroller(this, rv.getContext(), 4);
        RecyclerViewAdapterHouses.a = position;
        x0(RecyclerViewAdapterHouses);
    }

    public DonateLinearLayoutManager(Context context) {
    }

    public DonateLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(orientation, reverseLayout);
    }

    public DonateLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
