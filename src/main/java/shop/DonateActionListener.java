/*
 * Dispatches clicks from the shop's fixed buttons by the code passed at construction. Codes 5 and
 * 6 open a new DepositFragment or CoinBalanceFragment through showFragment each time. Code 7
 * reports the exit before hiding the shop. Any code outside 4 to 8 does nothing.
 */
package shop;

import android.view.View;

import com.nornerel.core.ui.donate.DonateManager;

/**
 * The shop's buttons. 4: the confirm dialog's cancel. 5: the rubles' "+", the top-up page. 6: the
 * coins' "+", the exchange page. 7: exit. 8: the discount button.
 */
public class DonateActionListener implements View.OnClickListener {
    private final DonateManager manager;
    private final int which;

    public DonateActionListener(DonateManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        switch (which) {
            case 4: manager.dialogManager.hide(); break;
            // A new page object is made on every click, so page fields such as pendingAmount are
            // copied again from DonateManager each time.
            case 5: manager.showFragment(new DepositFragment()); break;
            case 6: manager.showFragment(new CoinBalanceFragment()); break;
            case 7:
                // The exit is reported to the manager before hide runs.
                manager.onExitMenu();
                manager.hide();
                break;
            case 8: manager.onDiscountDetailsPressed(); break;
        }
    }
}
