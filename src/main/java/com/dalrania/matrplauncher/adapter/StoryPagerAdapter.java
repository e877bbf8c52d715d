/*
 * Supplies a RecyclerView with one faint view per story, framed by two fully transparent padding
 * views at each end. It marks the selected story by fading it to full opacity while the previously
 * selected one fades back. Each setter rebinds every item, so alpha is recomputed from the two
 * stored ids.
 */
package com.dalrania.matrplauncher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;

public class StoryPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity mContext;
    private int mCount = 0;
    /**
     * Ids are story indexes from 0, not adapter positions; -1 means none and maps to position 1, a
     * padding slot, so nothing animates.
     */
    private int mOldSelectedId = -1;
    private int mSelectedId = -1;

    public StoryPagerAdapter(Activity context) {
        mContext = context;
    }

    public void setStoryCount(int count) {
        mCount = count;
        notifyDataSetChanged();
    }

    public void setSelectedId(int id) {
        // Keeping the previous id lets onBindViewHolder fade that item out; passing the same id
        // again makes both checks match one view, and the fade-in is started last.
        mOldSelectedId = mSelectedId;
        mSelectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_pager_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // The first two and last two items are invisible padding
        if (position >= 2 && position < mCount + 2) {
            holder.mView.setAlpha(0.3f);
            // Story n sits at adapter position n + 2, so story 3 is bound at position 5.
            if (position == mOldSelectedId + 2) {
                holder.mView.clearAnimation();
                holder.mView.setAlpha(1.0f);
                holder.mView.animate().alpha(0.3f).setDuration(300).start();
            }
            if (position == mSelectedId + 2) {
                holder.mView.clearAnimation();
                holder.mView.setAlpha(0.3f);
                holder.mView.animate().alpha(1.0f).setDuration(300).start();
            }
        } else {
            holder.mView.setAlpha(0.0f);
        }
    }

    @Override
    public int getItemCount() {
        // Four extra padding slots: with 5 stories there are positions 0 to 8, and stories occupy
        // 2 to 6.
        return mCount + 4;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }
}
