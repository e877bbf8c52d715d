/*
 * Smooth-scrolls a list so that the target item stops in the middle. calculateDtToFit returns the
 * distance from the view's centre to the box's centre and ignores snapPreference.
 */
package recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

/** A smooth scroll that ends with the target item in the middle of the list. */
public class CenteringScroller extends LinearSmoothScroller {
    private final int which;

    public CenteringScroller(LinearLayoutManager layoutManager, Context context, int which) {
        super(context);
        this.which = which;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Example: a box from 0 to 1000 has its centre at 500 and a view from 100 to 300 has its
        // centre at 200, so dt is 300. Each half is rounded toward zero.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
