/*
 * Builds a full-screen game club menu with nine game tiles, each with a background image, a
 * players text, a bonus text and a button. create() inflates the layout into the activity's front
 * UI layer and loads the tile images by index. It also gathers the text views into three parallel
 * arrays of nine and attaches a ClickHandler carrying a numeric code to each button. The screen
 * starts hidden; while created it reports itself as modal and able to go back, and going back
 * hides it.
 */
package com.nornerel.core.ui.gameclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerel.core.ui.ViewEffects;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import names.ResourceNames;

import com.nornerel.core.ui.DrawableLoader;

import handlers.ClickHandler;

import com.nornerel.core.ui.BaseHud;

import com.nornerel.core.ui.ResourceHelper;

public class GameClubManager extends BaseHud {
     /**
      * Index k in each of the three arrays belongs to game k+1, because the views with the
      * suffixes _1 to _9 are stored at 0 to 8.
      */
     public final TextView[] playerViews = new TextView[9];
    public final TextView[] bonusValueViews = new TextView[9];
    public final TextView[] playerButtons = new TextView[9];
    public FrameLayout closeButton;

    public GameClubManager(NvEventQueueActivity activity) {
        super(activity);
    }

    @Override
    public final boolean canGoBack() {
        // Back handling is offered only once create() has built the views.
        return isCreated();
    }

    @Override
    public final void create() {
        if (this.isCreated()) return;
        final LayoutInflater inflater = (LayoutInflater)NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup)inflater.inflate(R.layout.gameclub, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, -1, -1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(lp);
        NvEventQueueActivity activity = this.activity;
        // i runs from 1 to 9 inclusive to match the one-based tile names; for example, i = 3 loads
        // the drawable named gameclub_game3_image into the view found by the name built from
        // game_bg_image_ and 3.
        for (int i = 1; i < 10; i++) {
            final ImageView gameImage = (ImageView) ResourceHelper.findViewByName(activity, activity.getResources(), ResourceNames.withIndex("game_bg_image_", i), "id", rootView);
            DrawableLoader.load(gameImage, "gameclub_game" + i + "_image", activity);
        }
        closeButton = rootView.findViewById(R.id.gc_button_close);

        playerViews[0] = rootView.findViewById(R.id.gc_players_1);
        playerViews[1] = rootView.findViewById(R.id.gc_players_2);
        playerViews[2] = rootView.findViewById(R.id.gc_players_3);
        playerViews[3] = rootView.findViewById(R.id.gc_players_4);
        playerViews[4] = rootView.findViewById(R.id.gc_players_5);
        playerViews[5] = rootView.findViewById(R.id.gc_players_6);
        playerViews[6] = rootView.findViewById(R.id.gc_players_7);
        playerViews[7] = rootView.findViewById(R.id.gc_players_8);
        playerViews[8] = rootView.findViewById(R.id.gc_players_9);

        bonusValueViews[0] = rootView.findViewById(R.id.gc_bonus_1);
        bonusValueViews[1] = rootView.findViewById(R.id.gc_bonus_2);
        bonusValueViews[2] = rootView.findViewById(R.id.gc_bonus_3);
        bonusValueViews[3] = rootView.findViewById(R.id.gc_bonus_4);
        bonusValueViews[4] = rootView.findViewById(R.id.gc_bonus_5);
        bonusValueViews[5] = rootView.findViewById(R.id.gc_bonus_6);
        bonusValueViews[6] = rootView.findViewById(R.id.gc_bonus_7);
        bonusValueViews[7] = rootView.findViewById(R.id.gc_bonus_8);
        bonusValueViews[8] = rootView.findViewById(R.id.gc_bonus_9);

        playerButtons[0] = rootView.findViewById(R.id.gc_button_1);
        playerButtons[1] = rootView.findViewById(R.id.gc_button_2);
        playerButtons[2] = rootView.findViewById(R.id.gc_button_3);
        playerButtons[3] = rootView.findViewById(R.id.gc_button_4);
        playerButtons[4] = rootView.findViewById(R.id.gc_button_5);
        playerButtons[5] = rootView.findViewById(R.id.gc_button_6);
        playerButtons[6] = rootView.findViewById(R.id.gc_button_7);
        playerButtons[7] = rootView.findViewById(R.id.gc_button_8);
        playerButtons[8] = rootView.findViewById(R.id.gc_button_9);

        // Each of the nine buttons is set up by ResourceHelper.setupTextButton, so all nine must
        // have been found in the layout above.
        for (final TextView playerButton : playerButtons) {
            ResourceHelper.setupTextButton(activity, playerButton);
        }


        ViewEffects.addPressFeedback(activity,closeButton);



        // Codes: close sends 1, the first eight buttons send 2 to 9, and the ninth sends 0; for
        // example, playerButtons[4], the gc_button_5 view, gets 6.
        closeButton.setOnClickListener(new ClickHandler(this,1));
        playerButtons[0].setOnClickListener(new ClickHandler(this,2));
        playerButtons[1].setOnClickListener(new ClickHandler(this,3));
        playerButtons[2].setOnClickListener(new ClickHandler(this,4));
        playerButtons[3].setOnClickListener(new ClickHandler(this,5));
        playerButtons[4].setOnClickListener(new ClickHandler(this,6));
        playerButtons[5].setOnClickListener(new ClickHandler(this,7));
        playerButtons[6].setOnClickListener(new ClickHandler(this,8));
        playerButtons[7].setOnClickListener(new ClickHandler(this,9));
        playerButtons[8].setOnClickListener(new ClickHandler(this,0));
        // Hidden after wiring, so create() alone does not show the menu.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public final boolean isModal() {
        // Like canGoBack, this is true only after create() has run.
        return isCreated();
    }

    @Override
    public final void goBack() {
        // Back only hides the view; it does not call SendResponse.
        hide();
    }



    /**
     * Implemented in native code through JNI and takes only the exit code.
     */
    public native void SendResponse(int exitCode);
}
