/*
 * Shows the family panel's reports as one colour-markup row per item, with all behaviour inherited
 * from PanelListAdapter.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's report list. */
public class ReportAdapter extends PanelListAdapter {
    public ReportAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
