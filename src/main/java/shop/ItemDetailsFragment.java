/*
 * Builds an item's page from its DonateItem. The input and the second button are hidden, and
 * "Купить" opens the manager's purchase confirmation for main tab 0.
 */
package shop;

import android.view.View;

import com.nornerel.core.ui.DrawableLoader;

/** An item's page: its name, text and price, and a button that buys it as the shop's items are bought. */
public class ItemDetailsFragment extends DonatePage {
    /**
     * This field must be set before the view is created, because bind dereferences it.
     */
    public DonateItem item;

    @Override
    protected void bind() {
        title.setText(item.getDisplayName());
        // The description and the formatted price go through DrawableLoader.toDisplay as a single
        // string, so colour codes in the description are handled too.
        text.setText(DrawableLoader.toDisplay(item.description + "\n" + DrawableLoader.formatMoney(item.price) + " коинов"));
        input.setVisibility(View.GONE);
        second.setVisibility(View.GONE);
        button.setText("Купить");
        button.setOnClickListener(v -> manager.confirmPurchase(item, 0));
    }
}
