/*
 * Shows the family panel's ranks as one colour-markup row per item, with all behaviour inherited
 * from PanelListAdapter.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's rank list. */
public class RankAdapter extends PanelListAdapter {
    public RankAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
