/*
 * Shows AudioItem names in rows inflated from audiosystem_item and keeps selectedIndex as the one
 * marked row. A tap moves the mark, redraws just the old and the new row, and then hands the item
 * to the listener. release drops the listener, so taps after it only move the mark. Callers may
 * swap items or set selectedIndex directly and then call refresh to redraw every row.
 */
package audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;

import java.util.ArrayList;

import uibase.ReleasableAdapter;

/** The audio selector's list; the picked row is marked and reported to the listener. */
public final class AudioSelectAdapter extends RecyclerView.Adapter<AudioSelectAdapter.Row> implements ReleasableAdapter {
    public interface Listener {
        void onSelect(AudioItem item);
    }

    public ArrayList<AudioItem> items;
    /**
     * -1 means that no row is marked yet.
     */
    public int selectedIndex = -1;
    public Listener listener;
    private final Context context;

    public AudioSelectAdapter(ArrayList<AudioItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        listener = null;
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row((TextView) LayoutInflater.from(context).inflate(R.layout.audiosystem_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        row.text.setText(items.get(position).name);
        // This is set on every bind, because a reused row may still carry the mark of the position
        // it showed before.
        row.text.setSelected(position == selectedIndex);
        row.text.setOnClickListener(v -> {
            int old = selectedIndex;
            // The position is read when the tap happens, not when the row was bound, since rows
            // can shift in between.
            selectedIndex = row.getBindingAdapterPosition();
            // Tapping the row that is already marked keeps it marked and reports the same item
            // again.
            notifyItemChanged(old);
            notifyItemChanged(selectedIndex);
            if (listener != null) listener.onSelect(items.get(selectedIndex));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Row extends RecyclerView.ViewHolder {
        final TextView text;

        Row(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
