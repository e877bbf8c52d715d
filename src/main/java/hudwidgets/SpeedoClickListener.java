/*
 * Each press forwards this listener's fixed element id to the speedometer manager, so one listener
 * is built per element, with its id set at construction.
 */
package hudwidgets;

import android.view.View;

import com.nornerel.core.ui.hud.SpeedometerManager;

/** A speedometer element (0 to 4) pressed goes to native. */
public final class SpeedoClickListener implements View.OnClickListener {
    private final SpeedometerManager manager;
    private final int elementId;

    public SpeedoClickListener(SpeedometerManager manager, int elementId) {
        this.manager = manager;
        this.elementId = elementId;
    }

    @Override
    public void onClick(View v) {
        manager.onSpeedometerClicked(elementId);
    }
}
