/*
 * Holds a screen's lifecycle: rootView stays null until create() builds it and returns to null
 * after hide(), and isCreated() reports exactly that. show() relies on create() to set rootView.
 * If rootView stays null, nothing is made visible and onActivated is not called.
 */
package com.nornerel.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nvidia.devtech.NvEventQueueActivity;

/**
 * Base of the in-game screens. A screen builds its view in create(), added to one of the activity's
 * UI layouts; show() builds it when needed and makes it visible, hide() takes it away.
 */
public abstract class BaseHud {
    public final NvEventQueueActivity activity;
    public final Context ctx;
    public ViewGroup rootView;

    public BaseHud(NvEventQueueActivity activity) {
        this.activity = activity;
        this.ctx = activity;
    }

    public boolean isCreated() {
        return rootView != null;
    }

    /** Builds the screen's view; a screen that is built already is left as it is. */
    public void create() {
    }

    /** Called each time the screen is shown. */
    public void onActivated() {
    }

    public void show() {
        create();
        if (rootView == null) return;
        rootView.setVisibility(View.VISIBLE);
        onActivated();
    }

    /** Whether back closes this screen now. */
    public boolean canGoBack() {
        return false;
    }

    /** Whether this screen takes the input while it is up. */
    public boolean isModal() {
        return false;
    }

    /** What back does on this screen. */
    public void goBack() {
        hide();
    }

    public void hide() {
        if (rootView == null) return;
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        // Dropping the view means the next show() builds a fresh one through create().
        rootView = null;
    }
}
