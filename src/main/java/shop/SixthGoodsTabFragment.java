package shop;

import androidx.fragment.app.Fragment;

/** A goods tab of the shop's main tab 0; no method hands it items yet. */
public class SixthGoodsTabFragment extends Fragment {
}
