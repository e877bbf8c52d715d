/*
 * Builds the audio menu panel as a BaseHud. create inflates the layout once and pins it to the
 * bottom-left of the front UI layer. It then wires four action buttons plus close, volume up,
 * volume down and mute controls, and hides the panel. The action buttons report through
 * IndexedClickListener and the other controls through ButtonClickListener with ids 0 to 3.
 * dispatchPressedButton is the static path that forwards an index to the native onPressedButton.
 */
package com.nornerel.core.ui.audiosystem;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornerel.core.ui.ViewEffects;
import androidx.cardview.widget.CardView;

import com.nornerel.core.ui.IndexedClickListener;
import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.BaseHud;

import audio.ButtonClickListener;
import com.nornerel.core.ui.ResourceHelper;

public class AudioMenuManager extends BaseHud {
    /**
     * Filled when the class loads, so ResourceHelper must already resolve strings at that point;
     * index 0 is an empty label and indices 1 to 3 hold the drop, get and put texts.
     */
    public static final String[] actionLabels = {
            "",
            ResourceHelper.getString(R.string.fragment_audiomenu_drop),
            ResourceHelper.getString(R.string.fragment_audiomenu_get),
            ResourceHelper.getString(R.string.fragment_audiomenu_put)
    };

    /**
     * Both arrays have four slots that create fills in order, so slot i holds the views whose id
     * names end in i + 1.
     */
    public final CardView[] menuButtons = new CardView[4];
    public final TextView[] menuButtonTexts = new TextView[4];
    public CardView closeButton, muteButton;
    public FrameLayout volumePlusButton, volumeMinusButton;

    public LinearLayout playNameBox;
    public TextView playNameText, volumeText, muteText;

    public ImageView muteImage;

    /**
     * These initialisers run after the BaseHud constructor returns, so they read the activity
     * field as that constructor left it.
     */
    public final Animation showAnimation = AnimationUtils.loadAnimation(activity, R.anim.button_show_alpha);
    public final Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.button_hide_alpha);

    public AudioMenuManager(NvEventQueueActivity activity) {
        super(activity);
    }

    /**
     * Lets code outside this class reach the private native onPressedButton through a manager
     * instance.
     */
    public static void dispatchPressedButton(AudioMenuManager manager, int index) {
        manager.onPressedButton(index);
    }

    @Override
    public final void create() {
        // Returns early once the panel exists, so a second call never adds a second copy to the
        // front layer.
        if (this.isCreated()) return;
        NvEventQueueActivity activity = this.activity;

        LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.audiosystem_menu, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // addView first gives the panel MATCH_PARENT params. They are read back and replaced so
        // that the panel has a fixed width, wraps its height and sits in the bottom-left corner
        // with margins.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.width = ResourceHelper.getDimension(R.dimen._248sdp);
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        layoutParams.leftMargin = ResourceHelper.getDimension(R.dimen._16sdp);
        layoutParams.bottomMargin = ResourceHelper.getDimension(R.dimen._16sdp);
        rootView.setLayoutParams(layoutParams);

        playNameBox = rootView.findViewById(R.id.audio_menu_playname_box);
        playNameText = rootView.findViewById(R.id.audio_menu_playname_text);

        for (int i = 0; i < menuButtons.length; i++) {
            // Ids are looked up by name at runtime; for example, i = 0 resolves
            // audio_menu_button_1 and audio_menu_button_text_1.
            menuButtons[i] = (CardView) ResourceHelper.findViewByName(this.activity, this.activity.getResources(), "audio_menu_button_" + (i + 1), "id", rootView);
            menuButtonTexts[i] = (TextView) ResourceHelper.findViewByName(this.activity, this.activity.getResources(), "audio_menu_button_text_" + (i + 1), "id", rootView);

            menuButtons[i].setOnTouchListener(new ButtonAnimator(activity, menuButtons[i]));
            // the click passes the button index on to the native side
            menuButtons[i].setOnClickListener(new IndexedClickListener(this, i, 1));
        }

        closeButton = rootView.findViewById(R.id.audio_menu_close);
        closeButton.setOnTouchListener(new ButtonAnimator(activity, closeButton));
        // Close uses id 0; the volume up, volume down and mute controls below use ids 1, 2 and 3
        // of the same listener type.
        closeButton.setOnClickListener(new ButtonClickListener(this, 0));

        //volume

        volumePlusButton = rootView.findViewById(R.id.audio_menu_volume_plus);
        volumeMinusButton = rootView.findViewById(R.id.audio_menu_volume_minus);
        muteButton = rootView.findViewById(R.id.audio_menu_volume_mute);
        volumeText = rootView.findViewById(R.id.audio_menu_volume_text);
        muteImage = rootView.findViewById(R.id.audio_menu_mute_image);
        muteText = rootView.findViewById(R.id.audio_menu_mute_text);

        // The two volume buttons get press feedback from ViewEffects instead of a ButtonAnimator
        // touch listener.
        ViewEffects.addPressFeedback(activity, volumePlusButton);
        volumePlusButton.setOnClickListener(new ButtonClickListener(this, 1));

        ViewEffects.addPressFeedback(activity, volumeMinusButton);
        volumeMinusButton.setOnClickListener(new ButtonClickListener(this, 2));

        muteButton.setOnTouchListener(new ButtonAnimator(activity, muteButton));
        muteButton.setOnClickListener(new ButtonClickListener(this, 3));

        // Hidden as soon as it is built, so create on its own never shows the panel.
        rootView.setVisibility(View.GONE);
    }

    private native void onPressedButton(int itemIdx);
}
