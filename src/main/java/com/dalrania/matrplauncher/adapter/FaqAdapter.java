/*
 * Binds a list of FaqInfo entries into rows inflated from faq_item, with a caption and a text in
 * each row. The list starts empty, so no rows show until setFaqList supplies entries.
 */
package com.dalrania.matrplauncher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.structures.FaqInfo;

import java.util.ArrayList;

/** The FAQ list: each row a question and its answer. */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {
    private final MainActivity mContext;
    /**
     * The adapter only reads this list, and setFaqList replaces it with a new one rather than
     * changing it in place.
     */
    private ArrayList<FaqInfo> mList = new ArrayList<>();

    public FaqAdapter(MainActivity context) {
        mContext = context;
    }

    /**
     * The list is copied: FaqDatabase clears its own list on the next refresh.
     */
    public void setFaqList(ArrayList<FaqInfo> list) {
        mList = new ArrayList<>(list);
        // Every row is redrawn, since the new list may differ in size as well as in content.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.faq_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mCaption.setText(mList.get(position).caption);
        holder.mText.setText(mList.get(position).text);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mCaption;
        final TextView mText;

        ViewHolder(View view) {
            super(view);
            // The two text views are looked up once for each holder, so a reused row only has its
            // text set again.
            mCaption = view.findViewById(R.id.faq_item_caption);
            mText = view.findViewById(R.id.faq_item_text);
        }
    }
}
