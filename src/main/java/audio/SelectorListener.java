/*
 * Links the audio selector's list and search field to its AudioSelectManager. A picked item's id
 * is sent together with the manager's current filterMode, and opening the keyboard scrolls the
 * list back to its first row.
 */
package audio;

import com.nornerel.core.ui.audiosystem.AudioSelectManager;
import com.nornerel.core.views.CustomEditText;

/** The audio selector's pick goes to native with the list shown (0 tracks, 1 radio); typing a search starts from the top. */
public final class SelectorListener implements AudioSelectAdapter.Listener, CustomEditText.OnKeyboardOpenListener {
    private final AudioSelectManager manager;

    public SelectorListener(AudioSelectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSelect(AudioItem item) {
        AudioSelectManager.dispatchSelectedItem(manager, manager.filterMode, item.id);
    }

    @Override
    public void onKeyboardOpen() {
        manager.list.scrollToPosition(0);
    }
}
