/*
 * Keeps a category number that refresh writes into the fragment's arguments.
 */
package shop;

import androidx.fragment.app.Fragment;

/** A goods tab of the shop's main tab 0, over one category of goods; no method hands it items yet. */
public class SecondGoodsTabFragment extends Fragment {
    public int category;

    /** Keeps the category in the arguments, where the tab finds it again when it is made anew. */
    public void refresh() {
        // getArguments returns null when no arguments were set, so a Bundle must already be
        // attached. The key "category" is overwritten on each call.
        getArguments().putInt("category", category);
    }
}
