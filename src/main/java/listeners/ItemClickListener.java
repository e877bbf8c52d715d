/*
 * Routes a player id picked in the TAB list to TabManager.clickPlayer, casting the owner to
 * TabManager. With any case other than 2, a pick does nothing.
 */
package listeners;

import com.nornerel.core.ui.tab.TabManager;

import players.PlayerListAdapter;

/** Case 2: a player picked in the TAB list goes to native. */
public final class ItemClickListener implements PlayerListAdapter.OnPlayerClick {
    private final Object owner;
    private final int which;

    public ItemClickListener(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onPlayerClick(int id) {
        if (which == 2) TabManager.clickPlayer((TabManager) owner, id);
    }
}
