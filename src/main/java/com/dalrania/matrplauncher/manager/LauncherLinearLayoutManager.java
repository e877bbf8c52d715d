/*
 * Makes smooth scrolling slower than the RecyclerView default. It does this by replacing the
 * LinearSmoothScroller used by smoothScrollToPosition with one whose time per pixel comes from a
 * fixed time per inch.
 */
package com.dalrania.matrplauncher.manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LauncherLinearLayoutManager extends LinearLayoutManager {
    private final Context mContext;

    public LauncherLinearLayoutManager(Context context) {
        super(context);
        mContext = context;
    }

    public LauncherLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    public LauncherLinearLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Time a smooth scroll spends per inch of travel; it is turned into milliseconds per pixel by
     * dividing by the screen density.
     */
    private static final float MILLISECONDS_PER_INCH = 2200f;

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return super.computeScrollVectorForPosition(targetPosition);
                    }


                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Example: at 440 dpi this gives 2200 / 440 = 5 ms per pixel, so a 1000 px
                        // scroll takes about 5 seconds.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }
                };

        // The scroller finds the target view itself from this position, and startSmoothScroll
        // stops any scroll already running.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
