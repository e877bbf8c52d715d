/*
 * Shows story thumbnails in a RecyclerView, with a stroke overlay on stories flagged as new. Each
 * thumbnail is loaded from imageMiniUrl through the activity's NetworkManager under the
 * MainFragment UI and faded in when it arrives. The context is cast to MainActivity at bind, so
 * the adapter must be built with one. A tap gives the listener the item's current position and its
 * bounds in window coordinates. setStoryList must be called before the adapter is shown, because
 * mList has no initial list.
 */
package com.dalrania.matrplauncher.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.fragment.LauncherUI;
import com.dalrania.matrplauncher.fragment.MainFragment;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.StoryInfo;

import java.util.ArrayList;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity mContext;

    /**
     * A private copy made by setStoryList, so later changes to the caller's list do not show until
     * it is set again.
     */
    private ArrayList<StoryInfo> mList;
    private OnSelectListener mListener = null;

    public StoryAdapter(Activity context) {
        mContext = context;
    }

    public void setStoryList(ArrayList<StoryInfo> list) {
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final StoryInfo storyInfo = mList.get(position);

        viewHolder.mPosition = viewHolder.getBindingAdapterPosition();
        // The stroke visibility is set both ways on every bind, because a recycled holder may
        // still show the previous story's stroke.
        if (storyInfo.isNew) {
            viewHolder.mStrokeImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mStrokeImage.setVisibility(View.GONE);
        }
        // The view is hidden but its old drawable is not cleared, so a recycled thumbnail stays
        // hidden at alpha 0 until the new image replaces it.
        viewHolder.mImage.clearAnimation();
        viewHolder.mImage.setAlpha(0f);
        ((MainActivity) mContext).getNetworkManager().addImageRequestToQueue((LauncherUI) ((MainActivity) mContext).GetUI(MainFragment.class), storyInfo.imageMiniUrl, new NetworkManager.ImageResponseListener() {

            @Override
            public void onResponse(Drawable image) {
                // -1 is RecyclerView.NO_POSITION; an image that arrives after the holder is
                // unbound is dropped.
                if (viewHolder.getBindingAdapterPosition() == -1) {
                    return;
                }
                // The image is applied only while the holder's current position equals the one
                // recorded at bind.
                if (viewHolder.getBindingAdapterPosition() != viewHolder.mPosition) {
                    return;
                }
                viewHolder.mImage.setImageDrawable(image);
                viewHolder.mImage.clearAnimation();
                viewHolder.mImage.animate().alpha(1f).setDuration(300).start();
            }
        });

        viewHolder.mView.setOnTouchListener(new ButtonAnimator(mContext, viewHolder.mView));
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getLocationInWindow fills loc with the view's top-left x and y in window
                    // coordinates.
                    int[] loc = new int[2];
                    viewHolder.mView.getLocationInWindow(loc);

                    // Sends the position at tap time, not the one stored at bind. This can be -1
                    // if the holder is no longer bound.
                    mListener.onSelect(viewHolder.getBindingAdapterPosition(), loc[0], loc[1], viewHolder.mView.getWidth(), viewHolder.mView.getHeight());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnSelectListener {
        void onSelect(int position, int x, int y, int width, int height);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The position recorded at bind, compared with the current one when the image arrives.
         */
        public int mPosition;

        private final View mView;
        public final ImageView mStrokeImage;
        public final ImageView mImage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mStrokeImage = view.findViewById(R.id.story_item_stroke);
            mImage = view.findViewById(R.id.story_item_image);
        }
    }
}
