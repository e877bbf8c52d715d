/*
 * Creates an ItemDetailsFragment with an empty Bundle attached. The item field is not set here.
 */
package shop;

import android.os.Bundle;

/** Makes an item's page with empty arguments, as the shop makes its tabs. */
public class ItemDetailsFactory {
    public static ItemDetailsFragment newInstance() {
        ItemDetailsFragment fragment = new ItemDetailsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
