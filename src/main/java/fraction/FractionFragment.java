package fraction;

import androidx.fragment.app.Fragment;

/** The fraction panel's page, made with the panel and not shown by it. */
public class FractionFragment extends Fragment {
}
