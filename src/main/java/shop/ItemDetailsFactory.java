package shop;

import android.os.Bundle;

public class ItemDetailsFactory {
    public static ItemDetailsFragment newInstance() {
        ItemDetailsFragment fragment = new ItemDetailsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
