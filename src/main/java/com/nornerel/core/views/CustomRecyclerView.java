/*
 * With scrolling off, both touch hooks return false without reaching RecyclerView, so drags no
 * longer scroll the list while child views still get their own touches. Scrolling started from
 * code does not pass through these hooks.
 */
package com.nornerel.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** A list whose scrolling by touch can be switched off. */
public class CustomRecyclerView extends RecyclerView {
    private boolean enableScrolling = true;

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScrolling(boolean enable) {
        enableScrolling = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With scrolling on, the result is exactly RecyclerView's own.
        return enableScrolling && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return enableScrolling && super.onTouchEvent(e);
    }
}
