package shop;

import androidx.fragment.app.Fragment;

/** A main tab of the shop; no method hands it items yet. */
public class FourthTabFragment extends Fragment {
}
