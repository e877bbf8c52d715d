/*
 * Builds a user menu page from a title, button labels and a parallel array of target page numbers.
 * Each page inflates its own layout and adds one row per label, plus a final close row. Navigation
 * goes through the activity's UserMenuManager, which is fetched once when the view is created and
 * is then used by every click.
 */
package menupages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.ui.usermenu.UserMenuManager;
import com.nvidia.devtech.NvEventQueueActivity;

/**
 * A page of the user menu: its title and its buttons, each either opening another page or, for
 * "Закрыть", telling native (OnResponse with the page's number) and closing the menu.
 */
public abstract class DismissibleFragment extends Fragment {
    private final int page;
    private final String title;
    private final String[] buttons;
    private final int[] pages;

    /**
     * The constructor is package-private, so only subclasses in this package can supply pages.
     * pages[i] must exist for every buttons[i], or building the view throws.
     */
    DismissibleFragment(int page, String title, String[] buttons, int[] pages) {
        this.page = page;
        this.title = title;
        this.buttons = buttons;
        this.pages = pages;
    }

    /** Fades the page out before it is taken away. */
    public void hideAnimated() {
        // Does nothing when the view is not created. It only fades the page, so taking it away is
        // left to the caller.
        if (getView() != null) getView().animate().alpha(0f).setDuration(150L).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.usermenu_page, container, false);
        ((TextView) view.findViewById(R.id.usermenu_page_title)).setText(title);
        LinearLayout list = view.findViewById(R.id.usermenu_page_buttons);
        UserMenuManager menu = NvEventQueueActivity.getInstance().getUserMenuManager();
        // The loop runs one step past the labels, so its last pass adds the close row; for
        // example, MenuPage0Fragment's two labels yield three rows.
        for (int i = 0; i <= buttons.length; i++) {
            TextView button = (TextView) inflater.inflate(R.layout.usermenu_page_button, list, false);
            list.addView(button);
            if (i == buttons.length) {
                button.setText("Закрыть");
                button.setOnClickListener(v -> {
                    // Native receives the page number before the menu hides.
                    menu.OnResponse(page);
                    menu.hide();
                });
            } else {
                // Copied into a local so that each click lambda captures this row's own target,
                // since the loop variable cannot be captured.
                int to = pages[i];
                button.setText(buttons[i]);
                button.setOnClickListener(v -> menu.showMenuPage(to));
            }
        }
        return view;
    }
}
