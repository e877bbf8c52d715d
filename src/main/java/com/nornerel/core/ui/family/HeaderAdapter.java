/*
 * Shows the family panel's headers as one colour-markup row per item, with all behaviour inherited
 * from PanelListAdapter.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's header list. */
public class HeaderAdapter extends PanelListAdapter {
    public HeaderAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
