/*
 * Turns a tab click into manager.selectTab(mainTab, goodsTab) using the index and kind passed at
 * construction.
 */
package shop;

import android.view.View;

import com.nornerel.core.ui.donate.DonateManager;

/** A tab of the shop: kind 0 a main tab, which keeps the goods tab; kind 1 a goods tab of main tab 0. */
public class DonateTabListener implements View.OnClickListener {
    private final DonateManager manager;
    private final int index;
    private final int kind;

    public DonateTabListener(DonateManager manager, int index, int kind) {
        this.manager = manager;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Kind 0 changes the main tab and keeps currentGoodsTab. Every other kind selects main tab
        // 0, so kind 1 with index 2 calls selectTab(0, 2).
        if (kind == 0) manager.selectTab(index, manager.currentGoodsTab);
        else manager.selectTab(0, index);
    }
}
