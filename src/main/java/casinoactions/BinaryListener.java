/*
 * Serves the Binary screen's stake field and the end of its rolls. onKeyboardOpen selects the
 * field's text whatever the which code is. run copies manager.oldValue into oldValueText for code
 * 1, or manager.newValue into newValueText for code 2, and does nothing for any other code.
 */
package casinoactions;

import com.nornerel.core.ui.casino.BinaryManager;
import com.nornerel.core.views.CustomEditText;

/**
 * Case 0: the stake field being typed in, its text selected to be typed over. Cases 1 and 2: the
 * roll of the old and of the new value is over, and the value the server gave shows.
 */
public final class BinaryListener implements Runnable, CustomEditText.OnKeyboardOpenListener {
    private final BinaryManager manager;
    private final int which;

    public BinaryListener(BinaryManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onKeyboardOpen() {
        manager.inputField.selectAll();
    }

    @Override
    public void run() {
        if (which == 1) manager.oldValueText.setText(String.valueOf(manager.oldValue));
        if (which == 2) manager.newValueText.setText(String.valueOf(manager.newValue));
    }
}
