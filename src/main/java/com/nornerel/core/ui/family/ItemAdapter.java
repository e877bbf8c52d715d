/*
 * Shows the family panel's items as one colour-markup row per entry, with all behaviour inherited
 * from PanelListAdapter.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's item list. */
public class ItemAdapter extends PanelListAdapter {
    public ItemAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
