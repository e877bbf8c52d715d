/*
 * Builds a full-screen daily bonus panel over the game. create inflates the layout, loads an image
 * by name, collects seven day blocks and wires the close and get buttons to
 * DailyBonusClickListener with codes 0 and 1, then leaves the panel hidden. While the panel is
 * created it reports itself as modal and accepts back, which hides it. setDayBackground switches a
 * block's drawable by a state code, and SendResponse is implemented natively.
 */
package com.nornerel.core.ui.dailybonus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.DrawableLoader;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.BaseHud;

import androidx.core.content.ContextCompat;

public class DailyBonusManager extends BaseHud {
    /**
     * Index 0 holds db_bg_1, so index d holds the block for day d + 1.
     */
    public final LinearLayout[] dayBlocks = new LinearLayout[7];
    public FrameLayout closeButton;
    public TextView getButton;

    public DailyBonusManager(NvEventQueueActivity context) {
        super(context);
    }

    @Override
    public final boolean canGoBack() {
        return isCreated();
    }

    @Override
    public final boolean isModal() {
        // Returns isCreated, so the panel counts as modal from creation onward, even while it is
        // hidden.
        return isCreated();
    }

    @Override
    public final void goBack() {
        hide();
    }

    @Override
    public final void create() {
        // Guards against a second call, so the views are built only once.
        if (isCreated()) return;

        LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.dailybonus_main, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);

        ImageView imageView = rootView.findViewById(R.id.dailybonus_donate);
        // The image is resolved by its name string through DrawableLoader, not by a resource ID.
        DrawableLoader.load(imageView, "dailybonus_donate", activity);

        dayBlocks[0] = rootView.findViewById(R.id.db_bg_1);
        dayBlocks[1] = rootView.findViewById(R.id.db_bg_2);
        dayBlocks[2] = rootView.findViewById(R.id.db_bg_3);
        dayBlocks[3] = rootView.findViewById(R.id.db_bg_4);
        dayBlocks[4] = rootView.findViewById(R.id.db_bg_5);
        dayBlocks[5] = rootView.findViewById(R.id.db_bg_6);
        dayBlocks[6] = rootView.findViewById(R.id.db_bg_7);

        closeButton = rootView.findViewById(R.id.db_button_close);
        getButton = rootView.findViewById(R.id.db_button_get);

        // Each button gets a ButtonAnimator touch listener plus a click listener. Code 0 is close
        // and code 1 is get.
        closeButton.setOnTouchListener(new ButtonAnimator(activity, closeButton));
        closeButton.setOnClickListener(new DailyBonusClickListener(this, 0));
        getButton.setOnTouchListener(new ButtonAnimator(activity, getButton));
        getButton.setOnClickListener(new DailyBonusClickListener(this, 1));

        // Created hidden, and showing it is left to the base class.
        rootView.setVisibility(View.GONE);
    }

    /**
     * Code 0 sets the default background, 1 the blocked one and 2 the filled one. Any other value
     * leaves the block's background unchanged, and each call fetches a new drawable.
     */
    public final void setDayBackground(LinearLayout block, int type) {
        switch (type) {
            case 0:
                block.setBackground(ContextCompat.getDrawable(activity, R.drawable.dailybonus_bg_default));
                break;
            case 1:
                block.setBackground(ContextCompat.getDrawable(activity, R.drawable.dailybonus_bg_blocked));
                break;
            case 2:
                block.setBackground(ContextCompat.getDrawable(activity, R.drawable.dailybonus_bg_filled));
        }
    }

    public native void SendResponse(int days);
}
