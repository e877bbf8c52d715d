/*
 * Each press calls hide on the AudioSelectManager and sends no response to native before it.
 */
package listener;

import android.view.View;

import com.nornerel.core.ui.audiosystem.AudioSelectManager;

/** Case 3: the audio selector's close. */
public final class ClickListener implements View.OnClickListener {
    private final AudioSelectManager manager;
    private final int which;

    public ClickListener(AudioSelectManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        manager.hide();
    }
}
