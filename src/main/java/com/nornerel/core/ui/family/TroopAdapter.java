/*
 * Passes the troop items and the activity straight to PanelListAdapter, so all list behaviour
 * comes from that base class.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's troop list. */
public class TroopAdapter extends PanelListAdapter {
    public TroopAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
