/*
 * Shows a list as one TextView row per item, passing String.valueOf(item) through the colour
 * markup. The list is held by reference: the owner changes it in place and calls refresh to redraw
 * every row.
 */
package com.nornerel.core.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/**
 * A list of the family and fraction panels over a list that the panel fills: a row per item, its
 * text in the game's colour markup.
 */
public class PanelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A raw list of any objects. Each row shows the item's toString, and a null item shows "null".
     */
    public final ArrayList items;
    protected final NvEventQueueActivity activity;

    public PanelListAdapter(ArrayList items, NvEventQueueActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The chat_item layout's root must be a TextView, because onBindViewHolder casts itemView
        // to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.chat_item, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(DrawableLoader.toDisplay(String.valueOf(items.get(position))));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
