/*
 * Shows the family panel's contacts as one colour-markup row per item, with all behaviour
 * inherited from PanelListAdapter.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's contact list. */
public class ContactAdapter extends PanelListAdapter {
    public ContactAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
