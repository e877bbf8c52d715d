/*
 * Shows a list of RecoverInfo entries as RecyclerView cards with the name, a bold level and a bold
 * grouped money value. Each card's skin image is fetched through the activity's NetworkManager by
 * the skin id and faded in when it arrives. A tap on a card passes that card's RecoverInfo to the
 * optional OnSelectListener. setRecoverList must be called before the adapter is shown, because
 * mList has no initial list.
 */
package com.dalrania.matrplauncher.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.Util;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.fragment.LauncherUI;
import com.dalrania.matrplauncher.fragment.RecoverFragment;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.RecoverInfo;
import com.dalrania.matrplauncher.views.CustomTypefaceSpan;

import java.util.ArrayList;

public class RecoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final MainActivity mContext;

    /**
     * Holds a private copy of the list given to setRecoverList, so later edits to the caller's
     * list do not change what is shown until it is set again.
     */
    private ArrayList<RecoverInfo> mList;
    private OnSelectListener mListener = null;

    public RecoverAdapter(MainActivity context) {
        mContext = context;
    }

    public void setRecoverList(ArrayList<RecoverInfo> list) {
        mList = new ArrayList<>(list);
        // Rebinds every row, since there is no per-item diff.
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recover_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final RecoverInfo recoverInfo = mList.get(position);

        // Records the position at bind time so the image callback below can compare it with the
        // holder's position when the image arrives.
        viewHolder.mPosition = viewHolder.getBindingAdapterPosition();
        viewHolder.mName.setText(recoverInfo.name);

        SpannableString usedLevel = new SpannableString(String.valueOf(recoverInfo.level));
        // The bold font covers only the number; the label added in front keeps the view's own
        // font.
        usedLevel.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, usedLevel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.mLevel.setText(TextUtils.concat("Уровень: ", usedLevel));

        // The money value is grouped by Util, e.g. 1500000 becomes "1 500 000".
        SpannableString usedMoney = new SpannableString(Util.convertToReadableValue(recoverInfo.money));
        usedMoney.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, usedMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.mMoney.setText(TextUtils.concat("Денег: ", usedMoney));

        // Cancels any running fade, hides the view and drops the previous skin, so a recycled
        // holder does not show another entry's image while this one loads.
        viewHolder.mSkin.clearAnimation();
        viewHolder.mSkin.setAlpha(0f);
        viewHolder.mSkin.setImageDrawable(null);
        // The request is attached to the RecoverFragment UI taken from the activity, and the URL
        // is looked up from the skin id in the network database.
        mContext.getNetworkManager().addImageRequestToQueue((LauncherUI) mContext.GetUI(RecoverFragment.class), mContext.getNetworkDatabase().getSkinUrl(recoverInfo.skin), new NetworkManager.ImageResponseListener() {
            @Override
            public void onResponse(Drawable image) {
                // -1 is RecyclerView.NO_POSITION, meaning the holder is no longer bound to any
                // item, so the image is dropped.
                if (viewHolder.getBindingAdapterPosition() == -1) {
                    return;
                }
                // The image is applied only while the holder's current position equals the one
                // recorded at bind.
                if (viewHolder.getBindingAdapterPosition() != viewHolder.mPosition) {
                    return;
                }
                viewHolder.mSkin.setImageDrawable(image);
                viewHolder.mSkin.clearAnimation();
                // Fades in from the alpha of 0 set at bind, over 300 ms.
                viewHolder.mSkin.animate().alpha(1f).setDuration(300).start();
            }
        });

        // A new touch animator and click listener are set on every bind and replace the old ones,
        // so a click reports the entry from the latest bind.
        viewHolder.mView.setOnTouchListener(new ButtonAnimator(mContext, viewHolder.mView));
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelect(recoverInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnSelectListener {
        void onSelect(RecoverInfo info);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The position stored at the last bind, read by the image callback.
         */
        public int mPosition;

        private final View mView;
        public final ImageView mSkin;
        public final TextView mName;
        public final TextView mLevel;
        public final TextView mMoney;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mSkin = view.findViewById(R.id.item_skin);
            mName = view.findViewById(R.id.item_name);
            mLevel = view.findViewById(R.id.item_level);
            mMoney = view.findViewById(R.id.item_money);
        }
    }
}
