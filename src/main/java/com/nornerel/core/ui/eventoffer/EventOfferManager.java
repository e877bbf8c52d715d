/*
 * Builds a full-screen panel of event offers. The event_offer layout is inflated, its background
 * is loaded by the drawable name "event_offers_bg", and three day images and three buttons are
 * looked up by composed resource names. Each button gets a ClickListener carrying its slot index 0
 * to 2; the close button gets 29, a value none of the three buttons uses. The panel is left hidden
 * once it is built.
 */
package com.nornerel.core.ui.eventoffer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import names.ResourceNames;

import com.nornerel.core.ui.DrawableLoader;

import com.nornerel.core.ui.BaseHud;

import com.nornerel.core.ui.ResourceHelper;

public class EventOfferManager extends BaseHud {
    /**
     * Slots 0 to 2, filled in create. Both arrays are empty until create runs.
     */
    public final ImageView[] dayViews = new ImageView[3];
    public final ImageView[] buttonViews = new ImageView[3];
    public ImageView closeButton;

    public EventOfferManager(NvEventQueueActivity activity) {
        super(activity);
    }

    public native void selectOffer(int offerIndex);

    @Override
    public final void create() {
        // A second call keeps the views and listeners that already exist.
        if (isCreated()) {
            return;
        }
        this.rootView = (ViewGroup) ((LayoutInflater) NvEventQueueActivity.getInstance().getSystemService("layout_inflater")).inflate(R.layout.event_offer, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(this.rootView, -1, -1);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootView.getLayoutParams();
        // -1 is MATCH_PARENT, so the panel covers the whole front UI layout.
        layoutParams.width = -1;
        layoutParams.height = -1;
        this.rootView.setLayoutParams(layoutParams);
        ImageView bgImage = (ImageView) this.rootView.findViewById(R.id.bg);
        NvEventQueueActivity activity = this.activity;
        DrawableLoader.load(bgImage, "event_offers_bg", activity);
        this.closeButton = (ImageView) this.rootView.findViewById(R.id.close);
        // Views are looked up by their resource names "day_N" and "button_N"
        for (int i = 0; i < 3; ++i) {
            this.dayViews[i] = (ImageView) ResourceHelper.findViewByName(this.activity, this.activity.getResources(), ResourceNames.withIndex("day_", i), "id", this.rootView);
            this.buttonViews[i] = (ImageView) ResourceHelper.findViewByName(this.activity, this.activity.getResources(), ResourceNames.withIndex("button_", i), "id", this.rootView);
            // Each listener keeps the slot number of its button.
            this.buttonViews[i].setOnClickListener(new ClickListener(this, i));
        }
        // The close button is set up first, then given its listener.
        ResourceHelper.setupImageButton(activity, this.closeButton);
        this.closeButton.setOnClickListener(new ClickListener(this, 29));
        this.rootView.setVisibility(View.GONE);
    }
}
