/*
 * Hosts a user menu: a full-screen overlay whose pages are fragments placed in
 * usermenu_layout_frame under the tag #usermenu. showMenuPage picks a page by number and hands it
 * to showFragment. If no tagged fragment is present, showFragment adds the page at once; otherwise
 * it starts the old page's hide animation and posts the new one 150 ms later on rootView. hide
 * removes tagged fragments without animation, and fragment work that throws IllegalStateException
 * is dropped silently.
 */
package com.nornerel.core.ui.usermenu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import menupages.DismissibleFragment;
import menupages.FragmentTask;
import menupages.MenuPage0Fragment;
import menupages.MenuPage1Fragment;
import menupages.MenuPage2Fragment;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.BaseHud;

public class UserMenuManager extends BaseHud {
    public static final Bundle savedState = new Bundle();

    public UserMenuManager(NvEventQueueActivity nvEventQueueActivity) {
        super(nvEventQueueActivity);
    }

    @Override
    public final void create() {
        if (isCreated()) {
            return;
        }
        // With a null parent the view gets its params from addView below; the FrameLayout cast
        // that follows assumes the front layout hands out FrameLayout params.
        rootView = (ViewGroup) ((LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.usermenu, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, -1, -1);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        rootView.setLayoutParams(layoutParams);
        // Built hidden, 8 being View.GONE.
        rootView.setVisibility(8);
    }

    @Override
    public final void hide() {
        super.hide();
        // Removal here is immediate, so this call posts no delayed task to run after the menu is
        // hidden.
        removeMenuFragments(false);
    }

    public final boolean removeMenuFragments(boolean animated) {
        boolean menu = false;
        try {
            // Every fragment in the activity's manager is checked, but only those tagged #usermenu
            // are touched.
            for (Fragment fragment : NvEventQueueActivity.getInstance().getSupportFragmentManager().getFragments()) {
                if (fragment.getTag() != null && fragment.getTag().equals("#usermenu")) {
                    // The return value only says a tagged page was found, even if its removal
                    // later fails.
                    menu = true;
                    if (animated) {
                        ((DismissibleFragment) fragment).hideAnimated();
                        // The animated path casts each tagged fragment to DismissibleFragment,
                        // starts its hide animation, and posts FragmentTask mode 1 after 150 ms,
                        // the same delay showFragment waits before adding the next page.
                        rootView.postDelayed(new FragmentTask(this, fragment, 1), 150L);
                    } else {
                        FragmentManager supportFragmentManager = NvEventQueueActivity.getInstance().getSupportFragmentManager();
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        transaction.remove(fragment);
                        // Each fragment gets its own transaction; commit throws
                        // IllegalStateException once the activity has saved its state, and the
                        // catch outside the loop absorbs it, ending the loop.
                        transaction.commit();
                    }
                }
            }
        } catch (IllegalStateException e) {
        }
        return menu;
    }

    public final void showFragment(Fragment fragment) {
        // Nothing happens before create, because the delayed path posts on rootView.
        if (!isCreated()) {
            return;
        }
        try {
            // An old page is now fading out, so the new one is handed to FragmentTask mode 0 after
            // the same 150 ms.
            if (removeMenuFragments(true)) {
                rootView.postDelayed(new FragmentTask(this, fragment, 0), 150L);
            } else {
                FragmentManager supportFragmentManager = NvEventQueueActivity.getInstance().getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.add(R.id.usermenu_layout_frame, fragment, "#usermenu");
                // The tag is what removeMenuFragments searches for; the back stack entry uses the
                // same name.
                transaction.addToBackStack("#usermenu");
                transaction.commit();
            }
        } catch (IllegalStateException e) {
        }
    }

    public final void showMenuPage(int num) {
        // Each page gets an empty arguments bundle; any other number, such as 3 or -1, hides the
        // menu instead.
        if (num == 0) {
            MenuPage0Fragment fragment0 = new MenuPage0Fragment();
            fragment0.setArguments(new Bundle());
            showFragment(fragment0);
        }
        else if (num == 1) {
            MenuPage1Fragment fragment1 = new MenuPage1Fragment();
            fragment1.setArguments(new Bundle());
            showFragment(fragment1);
        }
        else if (num == 2) {
            MenuPage2Fragment fragment2 = new MenuPage2Fragment();
            fragment2.setArguments(new Bundle());
            showFragment(fragment2);
        }
        else {
            hide();
        }
    }

    public native void OnResponse(int page);
}
