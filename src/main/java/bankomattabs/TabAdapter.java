/*
 * Lists the tab fragments' titles as tappable rows. A tap calls select with the row's current
 * position, which puts that fragment into the container whose id is frameId, so frameId must be
 * set before the first select. Each title comes from casting the fragment to AmountTab, so every
 * entry in tabs has to be one.
 */
package bankomattabs;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;

import java.util.ArrayList;

/** The bank machine's tab strip: a tap shows that tab in the frame. */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.Title> {
    public final ArrayList<Fragment> tabs;
    private final FragmentActivity activity;
    public int frameId;

    public TabAdapter(ArrayList<Fragment> tabs, FragmentActivity activity) {
        this.tabs = tabs;
        this.activity = activity;
    }

    public void select(int index) {
        // replace removes whichever tab was shown, and commitNow runs the swap at once instead of
        // queueing it, so the new tab is in place when select returns.
        activity.getSupportFragmentManager().beginTransaction().replace(frameId, tabs.get(index)).commitNow();
    }

    @NonNull
    @Override
    public Title onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Title((TextView) LayoutInflater.from(activity).inflate(R.layout.bankomat_tab_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Title holder, int position) {
        holder.text.setText(((AmountTab) tabs.get(position)).getTitle());
        holder.text.setOnClickListener(v -> select(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    static final class Title extends RecyclerView.ViewHolder {
        final TextView text;

        Title(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
