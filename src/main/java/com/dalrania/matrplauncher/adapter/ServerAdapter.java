/*
 * Lists only the servers whose isRecommended flag is false, so adapter positions count only those
 * servers. findServerIgnoreRecommend maps a position to its server and getItemCount counts the
 * same set, so the two must use the same filter. Each card takes its background and accent tint
 * from the server's colours, shows online/max, and gives its ServerInfo to the listener when
 * tapped.
 */
package com.dalrania.matrplauncher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.structures.ServerInfo;

import java.util.ArrayList;

public class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity mContext;

    /**
     * Starts empty, so the count is 0 until setServerList is called.
     */
    private ArrayList<ServerInfo> mList = new ArrayList<>();
    private OnServerSelectListener mListener = null;

    public ServerAdapter(Activity context) {
        mContext = context;
    }

    public void setServerList(ArrayList<ServerInfo> list) {
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setOnServerSelectListener(OnServerSelectListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.serverlist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The last shown row gets no bottom margin and every other row gets 12sdp. Both cases are
        // set on each bind because a recycled holder can move between the last row and other rows.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.mView.getLayoutParams();
        if (position == getItemCount() - 1) {
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen._12sdp);
        }
        viewHolder.mView.setLayoutParams(params);

        // Position counts only non-recommended servers: for [A (recommended), B, C], position 0
        // gives B.
        viewHolder.mServerInfo = findServerIgnoreRecommend(position);
        // When no server matches, the holder's views keep what they showed before.
        if (viewHolder.mServerInfo == null) return;

        // The colours are taken as 24-bit RGB; adding 0xFF000000 makes them opaque, e.g. 0x3366CC
        // becomes 0xFF3366CC.
        viewHolder.mBg.setColorFilter(0xFF000000 + viewHolder.mServerInfo.colorBackground);
        viewHolder.mImage.setColorFilter(0xFF000000 + viewHolder.mServerInfo.colorAccent);
        viewHolder.mName.setText(viewHolder.mServerInfo.name);
        viewHolder.mOnline.setText(viewHolder.mServerInfo.online + "/" + viewHolder.mServerInfo.maxOnline);

        viewHolder.mView.setOnTouchListener(new ButtonAnimator(mContext, viewHolder.mView));
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the server set on this holder by its latest bind.
                    mListener.onSelect(viewHolder.mServerInfo);
                }
            }
        });
    }

    /**
     * Scans the whole list on each call, so each bind costs time in proportion to the list size.
     */
    private ServerInfo findServerIgnoreRecommend(int index) {
        int counter = 0;
        for (ServerInfo server : mList) {
            if (server.isRecommended) {
                continue;
            }
            if (counter == index) {
                return server;
            }
            counter++;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Must skip the same servers as findServerIgnoreRecommend, or positions would point past
        // the filtered servers.
        int count = 0;
        for (ServerInfo server : mList) {
            if (server.isRecommended) {
                continue;
            }
            count++;
        }
        return count;
    }

    public interface OnServerSelectListener {
        void onSelect(ServerInfo info);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The server from the latest bind, or null when the position had no match.
         */
        public ServerInfo mServerInfo = null;

        private final View mView;
        public final ImageView mBg;
        public final ImageView mImage;
        public final TextView mName;
        public final TextView mOnline;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mBg = view.findViewById(R.id.server_item_background);
            mImage = view.findViewById(R.id.server_item_image);
            mName = view.findViewById(R.id.server_item_name);
            mOnline = view.findViewById(R.id.server_item_online);
        }
    }
}
