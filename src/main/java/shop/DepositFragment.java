/*
 * Builds the top-up page on the DonatePage layout. bind creates inputState, attaches an
 * InputWatcher to the input, wires "Пополнить" and "История" to the manager's deposit and history
 * requests, and then fills in the credited amount. refreshBonus computes that amount from
 * inputState.value, doubling it when x2 is on and review mode is off. pendingAmount, when it is
 * nonzero, is put into the input as text.
 */
package shop;

import com.nornerel.core.ui.InputWatcher;

import com.nornerel.core.ui.donate.DonateManager;

import com.nornerel.core.ui.DrawableLoader;

/**
 * The top-up page: the amount in rubles and what it brings, doubled while the shop's x2 is on.
 * "Пополнить" asks native for the top-up, which goes on outside the game; "История" asks for the
 * history of top-ups. inputState exists once the page is drawn.
 */
public class DepositFragment extends DonatePage {
    /**
     * The amount last taken from the input. value starts at 0 and defaultValue is always 0.
     */
    public static final class InputState {
        public int value;
        public final int defaultValue = 0;
    }

    /**
     * These three fields copy DonateManager's static fields when the page object is constructed. A
     * later change to those statics does not reach a page that already exists.
     */
    public boolean shopX2Enabled = DonateManager.shopX2Enabled;
    public int pendingAmount = DonateManager.pendingAmount;
    public int pendingExtra = DonateManager.pendingExtra;
    /**
     * This field is null until bind runs, and refreshBonus dereferences it, so refreshBonus must
     * not be called before bind.
     */
    public InputState inputState;

    @Override
    protected void bind() {
        // inputState is created first because both the watcher and refreshBonus below may read it.
        inputState = new InputState();
        title.setText("Пополнение");
        input.setHint("Сумма");
        input.addTextChangedListener(new InputWatcher(this, 12));
        button.setText("Пополнить");
        button.setOnClickListener(v -> manager.onDepositRequest());
        second.setText("История");
        second.setOnClickListener(v -> manager.onHistoryRequest());
        // setText on an EditText notifies the watcher added above. With no pending amount,
        // refreshBonus draws the figure once from value 0.
        if (pendingAmount != 0) setAmount(String.valueOf(pendingAmount));
        else refreshBonus();
    }

    public void refreshBonus() {
        // Review mode hides x2 here as it does in the shop's header.
        boolean x2 = shopX2Enabled && !manager.activity.mReviewMode;
        // Example: 500 typed with x2 on shows 1000 followed by " (x2)". In review mode the same
        // input shows 500.
        int amount = x2 ? inputState.value * 2 : inputState.value;
        text.setText("К зачислению: " + DrawableLoader.formatMoney(amount) + (x2 ? " (x2)" : ""));
    }

    public void setAmount(String amount) {
        input.setText(amount);
    }
}
