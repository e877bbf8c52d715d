/*
 * Builds the full-screen vehicle rental panel once and adds it to the activity's front UI layer.
 * It loads images into the background and arrow views, then gives each of the four buttons a press
 * animator and a click listener tagged with an action code: back 0, next 1, close 2, select 3. The
 * panel starts hidden. canGoBack and isModal report true only after create has run, and goBack
 * hides the panel.
 */
package com.nornerel.core.ui.rentmenu;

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

public class RentMenuManager extends BaseHud
{

	// Views
	public ImageView vehicleBackground, nextButton, backButton, vehicleImage;
	public LinearLayout selectButton, closeButton;
	public TextView priceText, speedText, titleText;
	public int vehicleIndex;

	public RentMenuManager(NvEventQueueActivity activity)
	{
		super(activity);
	}

	@Override
	public final void create()
	{
		// Guard so that a repeated call does not inflate and add a second copy of the panel.
		if(isCreated()) return;

		LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the XML root's layout params are dropped; that is why
		// the size is passed to addView next.
		rootView = (ViewGroup) inflater.inflate(R.layout.rentmenu, null);
		NvEventQueueActivity.getInstance().getFrontUILayout().addView(this.rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// The cast expects the front UI layout to produce FrameLayout.LayoutParams; the width and
		// height are then set to MATCH_PARENT a second time.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		rootView.setLayoutParams(params);

		ImageView bgVehicle = rootView.findViewById(R.id.rm_bg_vehicle);
		DrawableLoader.load(bgVehicle, "rentmenu_bicycle", activity);

		ImageView bgVeh = rootView.findViewById(R.id.rentmenu_bg_veh);
		DrawableLoader.load(bgVeh, "rentmenu_bg_veh", activity);

		ImageView button_next = rootView.findViewById(R.id.rm_button_next);
		DrawableLoader.load(button_next, "rentmenu_next", activity);

		ImageView button_back = rootView.findViewById(R.id.rm_button_back);
		DrawableLoader.load(button_back, "rentmenu_back", activity);

		// UI setup
		vehicleImage = rootView.findViewById(R.id.rm_vehicle);
		priceText = rootView.findViewById(R.id.rm_price);
		speedText = rootView.findViewById(R.id.rm_speed);
		titleText = rootView.findViewById(R.id.rm_title);
		// This is the same view as bgVehicle above, so it starts out holding the drawable loaded
		// there.
		vehicleBackground = rootView.findViewById(R.id.rm_bg_vehicle);
		backButton = rootView.findViewById(R.id.rm_button_back);
		backButton.setOnTouchListener(new ButtonAnimator(activity, backButton));
		// The integer is the action code given to the shared listener type, which keeps the four
		// buttons apart.
		backButton.setOnClickListener(new RentMenuClickListener(this, 0));
		nextButton = rootView.findViewById(R.id.rm_button_next);
		nextButton.setOnTouchListener(new ButtonAnimator(activity, nextButton));
		nextButton.setOnClickListener(new RentMenuClickListener(this, 1));
		closeButton = rootView.findViewById(R.id.rm_button_close);
		closeButton.setOnTouchListener(new ButtonAnimator(activity, closeButton));
		closeButton.setOnClickListener(new RentMenuClickListener(this, 2));
		selectButton = rootView.findViewById(R.id.rm_button_select);
		selectButton.setOnTouchListener(new ButtonAnimator(activity, selectButton));
		selectButton.setOnClickListener(new RentMenuClickListener(this, 3));

		// Start hidden
		rootView.setVisibility(View.GONE);
	}

	/**
	 * Implemented in native code; it takes an int action code.
	 */
	public native void SendResponse(int action);

	@Override
	public final boolean canGoBack()
	{
		return isCreated();
	}

	@Override
	public final boolean isModal()
	{
		return isCreated();
	}

	@Override
	public final void goBack()
	{
		hide();
	}

}
