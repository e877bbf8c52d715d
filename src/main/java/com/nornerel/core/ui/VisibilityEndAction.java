/*
 * Applies a pending visibility after an animation, but only while the view's R.id.pizdec tag still
 * holds that same value.
 */
package com.nornerel.core.ui;

import android.view.View;

import com.dalrania.matrplauncher.R;

/**
 * The end of an animation that showed or hid a view. Case 10: the view takes the visibility it was
 * heading to, unless its R.id.pizdec tag has changed since.
 */
public final class VisibilityEndAction implements Runnable {
    private final Object owner;
    private final View view;
    private final int visibility;
    private final int which;

    public VisibilityEndAction(Object owner, View view, int visibility, int which) {
        this.owner = owner;
        this.view = view;
        this.visibility = visibility;
        this.which = which;
    }

    @Override
    public void run() {
        // Example: a hide ends wanting GONE, but a later show has tagged the view VISIBLE, so the
        // tags differ and nothing changes. A null tag also fails the check.
        if (which == 10 && Integer.valueOf(visibility).equals(view.getTag(R.id.pizdec))) view.setVisibility(visibility);
    }
}
