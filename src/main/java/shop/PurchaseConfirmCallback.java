/*
 * Handles the purchase confirmation's OK. It keeps the manager, the item and the main tab. On
 * click it hides the dialog, sends the item's type and id with the tab to onBuyItem, and then
 * starts the await manager with the shop's awaitCallback.
 */
package shop;

import android.view.View;

import com.nornerel.core.ui.donate.DonateManager;
import com.nvidia.devtech.NvEventQueueActivity;

/** The confirm dialog's OK: the dialog closes and native buys the item. Case 0 is its only case. */
public class PurchaseConfirmCallback implements View.OnClickListener {
    private final DonateManager manager;
    private final DonateItem item;
    private final int mainTab;

    public PurchaseConfirmCallback(DonateManager manager, DonateItem item, int mainTab, int which) {
        this.manager = manager;
        this.item = item;
        this.mainTab = mainTab;
    }

    @Override
    public void onClick(View v) {
        // The dialog is hidden first, so it is gone before the purchase is sent.
        manager.dialogManager.hide();
        // Only the item's type and id, plus the tab, are passed on.
        manager.onBuyItem(item.type, item.id, mainTab);
        // Waiting starts after onBuyItem has been called, and it uses the manager's shared
        // awaitCallback.
        NvEventQueueActivity.getInstance().getAwaitManager().startAwait(manager.awaitCallback);
    }
}
