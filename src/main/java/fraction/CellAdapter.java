/*
 * Passes its items and activity straight to PanelListAdapter and adds nothing, so all list
 * behaviour is inherited.
 */
package fraction;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The fraction panel's cell list. */
public class CellAdapter extends PanelListAdapter {
    public CellAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
