/*
 * Shows the family panel's notes as one colour-markup row per item, with all behaviour inherited
 * from PanelListAdapter.
 */
package com.nornerel.core.ui.family;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The family panel's note list. */
public class NoteAdapter extends PanelListAdapter {
    public NoteAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
