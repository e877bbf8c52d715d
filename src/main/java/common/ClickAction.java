/*
 * Turns a press into a native response of three zeros and then calls hide on BankomatManager,
 * always in that order.
 */
package common;

import android.view.View;

import com.nornerel.core.ui.bankomat.BankomatManager;

/** Case 4: the bank machine's close, which tells native (action 0) and hides it. */
public final class ClickAction implements View.OnClickListener {
    private final BankomatManager manager;
    private final int which;

    public ClickAction(BankomatManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        manager.SendResponse(0, 0, 0);
        manager.hide();
    }
}
