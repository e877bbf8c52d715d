/*
 * Runs once the arrows are ready. Code 0 acts on the up arrow and any other code on the down
 * arrow: its background fades to full over 150 ms and its button is wired to report that direction
 * through BinaryManager.forwardSelectArrow.
 */
package casinoactions;

import com.nornerel.core.ui.casino.BinaryManager;

/** State 3: the up (case 0) or down (case 1) arrow lights up and takes the player's guess. */
public final class BinaryEndAction implements Runnable {
    private final BinaryManager manager;
    private final int which;

    public BinaryEndAction(BinaryManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void run() {
        boolean up = which == 0;
        (up ? manager.upBackground : manager.downBackground).animate().alpha(1f).setDuration(150L).start();
        (up ? manager.upButton : manager.downButton).setOnClickListener(v -> BinaryManager.forwardSelectArrow(manager, up));
    }
}
