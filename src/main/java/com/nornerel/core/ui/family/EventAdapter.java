/*
 * Shows the family panel's events as one colour-markup row per item, with all behaviour inherited
 * from PanelListAdapter.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's event list. */
public class EventAdapter extends PanelListAdapter {
    public EventAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
