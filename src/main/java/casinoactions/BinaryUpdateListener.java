/*
 * Throttles the roll's display using the shared ValueRef last, which holds the tick value at which
 * a number was last shown; the which code chooses the old or the new value's text.
 */
package casinoactions;

import android.view.View;
import android.widget.TextView;

import com.nornerel.core.ui.casino.BinaryManager;

import com.nornerel.core.ui.ProgressAnimator;
import refs.ValueRef;

/** The roll's tick: every 100 ms a random number shows in the old (case 0) or new (case 1) value. */
public final class BinaryUpdateListener implements ProgressAnimator.TickListener {
    private final BinaryManager manager;
    private final ValueRef last;
    private final int which;

    public BinaryUpdateListener(BinaryManager manager, ValueRef last, int which) {
        this.manager = manager;
        this.last = last;
        this.which = which;
    }

    @Override
    public void onTick(float value) {
        // If last is 200, a tick of 250 is skipped, and a tick of 300 shows a new number from 0 to
        // 99 and moves last to 300.
        if (value - last.value < 100f) return;
        last.value = value;
        TextView text = which == 0 ? manager.oldValueText : manager.newValueText;
        text.setVisibility(View.VISIBLE);
        text.setText(String.valueOf(manager.random.nextInt(100)));
    }
}
