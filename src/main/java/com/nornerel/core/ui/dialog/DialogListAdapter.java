/*
 * Binds each string in the list to a row of four TextViews, splitting it on tabs. The highlighted
 * row is kept in the manager's selectedTab, so the selection outlives rebinding.
 */
package com.nornerel.core.ui.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;

import com.nornerel.core.ui.DrawableLoader;

import java.util.ArrayList;

/** A list dialog's rows, each up to four tab-separated columns; a tap picks the row. */
public final class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.Row> {
    private final DialogManager manager;
    private final ArrayList<String> items;

    public DialogListAdapter(DialogManager manager, ArrayList<String> items) {
        this.manager = manager;
        this.items = items;
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row((LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        // A limit of -1 keeps trailing empty columns, so "a\t" gives two columns with the second
        // blank. Columns past the fourth are dropped.
        String[] columns = items.get(position).split("\t", -1);
        for (int i = 0; i < 4; i++) {
            // The dialog_list_item root needs at least four TextView children.
            TextView column = (TextView) ((LinearLayout) row.itemView).getChildAt(i);
            column.setText(i < columns.length ? DrawableLoader.toDisplay(columns[i]) : "");
            column.setVisibility(i < columns.length ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        row.itemView.setSelected(position == manager.selectedTab);
        row.itemView.setOnClickListener(v -> {
            int old = manager.selectedTab;
            // The holder's position is read at click time, because the position captured at bind
            // can be stale once the list changes.
            manager.selectedTab = row.getBindingAdapterPosition();
            // Redrawing both the old and the new row moves the highlight without rebinding the
            // others.
            notifyItemChanged(old);
            notifyItemChanged(manager.selectedTab);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Row extends RecyclerView.ViewHolder {
        Row(LinearLayout view) {
            super(view);
        }
    }
}
