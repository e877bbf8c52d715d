/*
 * Base class for the shop's pages. onCreateView inflates donate_page, takes the DonateManager from
 * the activity singleton, finds the five shared views and then calls the subclass's bind.
 * typedAmount parses the input for subclasses.
 */
package shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.ui.donate.DonateManager;
import com.nvidia.devtech.NvEventQueueActivity;

/** A page that the shop opens in donate_layout: a title, a text, an input and up to two buttons. */
public abstract class DonatePage extends Fragment {
    protected DonateManager manager;
    protected TextView title;
    protected TextView text;
    protected EditText input;
    protected TextView button;
    protected TextView second;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to its
        // container.
        View view = inflater.inflate(R.layout.donate_page, container, false);
        // The manager is fetched again on every view creation, not when the fragment is
        // constructed.
        manager = NvEventQueueActivity.getInstance().getDonateManager();
        title = view.findViewById(R.id.donate_page_title);
        text = view.findViewById(R.id.donate_page_text);
        input = view.findViewById(R.id.donate_page_input);
        button = view.findViewById(R.id.donate_page_button);
        second = view.findViewById(R.id.donate_page_second);
        // bind runs only after all five views are found, because subclasses use every one of them.
        bind();
        return view;
    }

    /** The whole number typed into the input, or otherwise when it holds none. */
    public final int typedAmount(int otherwise) {
        String typed = input.getText().toString();
        // Allowing at most nine digits keeps parseInt within int range, since 999999999 is less
        // than 2147483647. "0500" gives 500. An empty string, "-5", "12a" or a ten-digit number
        // gives the otherwise value.
        return typed.matches("\\d{1,9}") ? Integer.parseInt(typed) : otherwise;
    }

    /** Fills the page's views and sets its buttons. */
    protected abstract void bind();
}
