/*
 * Passes its items and activity straight to PanelListAdapter and adds nothing, so all list
 * behaviour is inherited.
 */
package fraction;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The fraction panel's score list. */
public class ScoreAdapter extends PanelListAdapter {
    public ScoreAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
