/*
 * Hands the family panel's stat items and the activity unchanged to PanelListAdapter, adding no
 * behaviour of its own.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's stat list. */
public class StatAdapter extends PanelListAdapter {
    public StatAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
