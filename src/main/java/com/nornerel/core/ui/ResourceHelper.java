/*
 * Finds views and resources by name or id, using the running activity's singleton for dimensions
 * and strings. Also gives views the buttons' touch feedback through ButtonAnimator.
 */
package com.nornerel.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.nvidia.devtech.NvEventQueueActivity;

/** Resource lookups and press feedback for the in-game screens. */
public final class ResourceHelper {
    /** The view under the resource name, e.g. "btn_3", in root. */
    public static View findViewByName(Context context, Resources resources, String name, String type, View root) {
        // An unknown name makes getIdentifier return id 0.
        return root.findViewById(resources.getIdentifier(name, type, context.getPackageName()));
    }

    /** A dimension resource in whole pixels. */
    public static int getDimension(int dimenRes) {
        // NvEventQueueActivity.getInstance() must already be set. getDimensionPixelSize rounds to
        // whole pixels and keeps a nonzero size at least one pixel.
        return NvEventQueueActivity.getInstance().getResources().getDimensionPixelSize(dimenRes);
    }

    public static String getString(int stringRes) {
        return NvEventQueueActivity.getInstance().getString(stringRes);
    }

    /**
     * All three setup methods attach the same ButtonAnimator, replacing any touch listener the
     * view already had.
     */
    public static void setupImageButton(Context context, View view) {
        view.setOnTouchListener(new ButtonAnimator(context, view));
    }

    public static void setupTextButton(Context context, View view) {
        view.setOnTouchListener(new ButtonAnimator(context, view));
    }

    public static void setupLayoutButton(Context context, View view) {
        view.setOnTouchListener(new ButtonAnimator(context, view));
    }
}
