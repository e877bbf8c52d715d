/*
 * A RecyclerView that releases what is tied to it. When the adapter is replaced, the old one is
 * released if it is a ReleasableAdapter. On detach from the window, it drops its adapter, clears
 * wrapperMap and removes every item decoration. addWrappedDecoration wraps each ItemDecorator in a
 * DecorationWrapper and keys it in wrapperMap, so adding the same decorator again swaps out the
 * old wrapper.
 */
package com.nornerel.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;


import java.util.HashMap;

import uibase.DecorationWrapper;
import uibase.ReleasableAdapter;

import decoration.ItemDecorator;

public class MemSafeRecyclerView extends RecyclerView {
    public HashMap wrapperMap;

    public MemSafeRecyclerView(@NonNull Context context) {
        super(context, null);
    }

    public MemSafeRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemSafeRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void addWrappedDecoration(ItemDecorator decor) {
        ItemDecorator wrapper2 = decor;
        if (this.wrapperMap == null) {
            this.wrapperMap = new HashMap();
        }
        HashMap map = this.wrapperMap;
        if (map != null) {
            // Removing the earlier wrapper first keeps only one wrapper per decorator attached to
            // the list.
            RecyclerView.ItemDecoration wrapperDecor = (RecyclerView.ItemDecoration) map.get(wrapper2);
            if (wrapperDecor != null) {
                removeItemDecoration(wrapperDecor);
            }
            map.remove(wrapper2);
        }
        DecorationWrapper wrapper3 = new DecorationWrapper(decor);
        this.wrapperMap.put(wrapper2, wrapper3);
        addItemDecoration(wrapper3);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Setting a null adapter goes through the override below, which releases the current
        // adapter before it is dropped.
        setAdapter((RecyclerView.Adapter) null);
        if (this.wrapperMap != null) {
            this.wrapperMap.clear();
        }
        while (getItemDecorationCount() > 0) {
            removeItemDecorationAt(0);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter instanceof ReleasableAdapter) {
            ((ReleasableAdapter) oldAdapter).release();
        }
        super.setAdapter(adapter);
    }
}
