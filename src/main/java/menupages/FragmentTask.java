/*
 * Runs a deferred user menu step for one fragment. Case 0 hands the fragment to the manager to
 * show, and any other case removes it through the activity's fragment manager. The removal is
 * committed, which schedules it rather than running it at once.
 */
package menupages;

import androidx.fragment.app.Fragment;

import com.nornerel.core.ui.usermenu.UserMenuManager;
import com.nvidia.devtech.NvEventQueueActivity;

/** After a page has faded: case 0 shows the next page, case 1 takes the old one away. */
public final class FragmentTask implements Runnable {
    private final UserMenuManager manager;
    private final Fragment fragment;
    private final int which;

    public FragmentTask(UserMenuManager manager, Fragment fragment, int which) {
        this.manager = manager;
        this.fragment = fragment;
        this.which = which;
    }

    @Override
    public void run() {
        if (which == 0) manager.showFragment(fragment);
        else NvEventQueueActivity.getInstance().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
