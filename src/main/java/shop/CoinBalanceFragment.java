/*
 * Shows the player's coin balance and sends typed ruble amounts to the manager to exchange. The
 * second button is hidden.
 */
package shop;

import android.view.View;

import com.nornerel.core.ui.DrawableLoader;

/** The exchange page: the coins held, and rubles typed in are exchanged for coins by native. */
public class CoinBalanceFragment extends DonatePage {
    @Override
    protected void bind() {
        title.setText("Обмен");
        setCoins(manager.coins);
        input.setHint("Рубли");
        second.setVisibility(View.GONE);
        button.setText("Обменять");
        button.setOnClickListener(v -> {
            // An empty input, non-digit text or more than nine digits gives 0, so the guard also
            // skips those cases.
            int rubles = typedAmount(0);
            if (rubles > 0) manager.onExchangeValue(rubles);
        });
    }

    public void setCoins(int coins) {
        // text stays null until onCreateView has run, so calling setCoins before the page is drawn
        // changes nothing.
        if (text != null) text.setText("Коинов: " + DrawableLoader.formatMoney(coins));
    }
}
