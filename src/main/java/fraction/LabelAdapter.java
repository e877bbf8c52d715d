/*
 * Passes its items and activity straight to PanelListAdapter and adds nothing, so all list
 * behaviour is inherited.
 */
package fraction;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The fraction panel's label list. */
public class LabelAdapter extends PanelListAdapter {
    public LabelAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
