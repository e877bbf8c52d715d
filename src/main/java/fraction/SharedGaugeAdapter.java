/*
 * Passes its items and activity straight to PanelListAdapter and adds nothing of its own, so all
 * list behaviour is inherited.
 */
package fraction;

import com.nornerel.core.ui.PanelListAdapter;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/** The fraction panel's shared gauge list. */
public class SharedGaugeAdapter extends PanelListAdapter {
    public SharedGaugeAdapter(ArrayList items, NvEventQueueActivity activity) {
        super(items, activity);
    }
}
