/*
 * Passes its items and activity straight to PanelListAdapter and adds nothing, so all list
 * behaviour is inherited.
 */
package fraction;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The fraction panel's tile list. */
public class TileListAdapter extends PanelListAdapter {
    public TileListAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
