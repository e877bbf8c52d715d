/*
 * Shows the family panel's invites as one colour-markup row per item, with all behaviour inherited
 * from PanelListAdapter.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's invite list. */
public class InviteAdapter extends PanelListAdapter {
    public InviteAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
