/*
 * Shows the vehicle speedometer overlay and connects it to three inputs. An RPC handler is
 * registered with the RakClient at construction. Nine client variables are watched through one
 * shared listener while the overlay exists. Five tap areas each carry an index from 0 to 4. create
 * inflates the layout once, binds every widget and adds the listeners; hide calls the base hide
 * and then removes the same nine listeners. The widget fields stay null until create runs.
 */
package com.nornerel.core.ui.hud;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.views.CircularProgressBar;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.BaseHud;
import com.nornerel.core.ui.ViewEffects;

import hudwidgets.SpeedoClickListener;

import listeners.HudRpcHandler;
import listeners.VarListener;

import names.ResourceNames;

import rpc.RpcType;

import com.nornerel.core.ui.ResourceHelper;

public class SpeedometerManager extends BaseHud {
    /**
     * Eleven labels, looked up in create by names built from "speed_" and the index 0 to 10.
     */
    public final TextView[] speedTexts = new TextView[11];
    /**
     * One listener serves all nine vehicle variables; the names added in create must match those
     * removed in hide.
     */
    public final VarListener varListener = new VarListener(this, 2);

    /**
     * These views are bound only in create and are null before it.
     */
    public FrameLayout turnLeftLayout;
    public ImageView turnLeftBg;
    public FrameLayout turnRightLayout;
    public ImageView turnRightBg;
    public FrameLayout fuelLayout;
    public ImageView fuelImage;
    public TextView fuelText;
    public FrameLayout hpLayout;
    public TextView hpText;
    public FrameLayout speedLayout;
    public CircularProgressBar speedProgress;
    public TextView speedText;
    public TextView mileageText;
    public ImageView inLeft;
    public ImageView inAlarm;
    public ImageView inRight;
    public ImageView inLight;
    public ImageView inEngine;
    public ImageView inKey;

    public SpeedometerManager(NvEventQueueActivity activity) {
        super(activity);
        // Registration happens in the constructor, not in create, so the handler is in place
        // before any view exists, and hide leaves it registered.
        this.activity.getRakClient().RegisterAsCustomRemoteProcedureCall(
                RpcType.SPEEDOMETER, new HudRpcHandler(this, 13));
    }

    /**
     * Native hook taking an element index; create gives the five tap areas the indexes 0 to 4.
     */
    public native void onSpeedometerClicked(int elementId);

    @Override
    public final void create() {
        // Stops a repeated create from adding a second root view and registering the nine
        // listeners twice.
        if (isCreated()) {
            return;
        }
        var inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(
                "layout_inflater");
        rootView = (ViewGroup) inflater.inflate(R.layout.speedometer, null);
        NvEventQueueActivity.getInstance().getBackUILayout().addView(
                this.rootView, -2, -2);
        // The parameters come back as FrameLayout ones from the back layout and are written back
        // with setLayoutParams so the gravity change takes effect.
        var layoutParams = (FrameLayout.LayoutParams)
                this.rootView.getLayoutParams();
        layoutParams.gravity = 81;
        rootView.setLayoutParams(layoutParams);
        turnLeftLayout = rootView.findViewById(R.id.turn_left);
        turnLeftBg = rootView.findViewById(R.id.turn_left_bg);
        turnRightLayout = rootView.findViewById(R.id.turn_right);
        turnRightBg = rootView.findViewById(R.id.turn_right_bg);
        fuelLayout = rootView.findViewById(R.id.fuel_layout);
        fuelImage = rootView.findViewById(R.id.fuel_image);
        fuelText = rootView.findViewById(R.id.fuel_text);
        hpLayout = rootView.findViewById(R.id.hp_layout);
        hpText = rootView.findViewById(R.id.hp_text);
        speedLayout = rootView.findViewById(R.id.speed_layout);
        ImageView speedBg = rootView.findViewById(R.id.speed_bg);
        speedProgress = rootView.findViewById(R.id.speed_progress);
        // The loop bound comes from the array length, so adding labels means growing the array and
        // the layout ids together. For example, i = 3 looks up the id whose name withIndex builds
        // from "speed_" and 3.
        for (int i = 0; i < speedTexts.length; i++) {
            speedTexts[i] = (TextView) ResourceHelper.findViewByName(activity,
                    activity.getResources(), ResourceNames.withIndex("speed_", i), "id", rootView);
        }
        speedText = rootView.findViewById(R.id.speed_text);
        mileageText = rootView.findViewById(R.id.mileage);
        inLeft = rootView.findViewById(R.id.in_left);
        inAlarm = rootView.findViewById(R.id.in_alarm);
        inRight = rootView.findViewById(R.id.in_right);
        inLight = rootView.findViewById(R.id.in_light);
        inEngine = rootView.findViewById(R.id.in_engine);
        inKey = rootView.findViewById(R.id.in_key);

        // Each tap area gets press feedback and a listener carrying its own index: left turn 0,
        // right turn 1, speed 2, fuel 3, hp 4.
        ViewEffects.addPressFeedback(activity, turnLeftLayout);
        turnLeftLayout.setOnClickListener(new SpeedoClickListener(this, 0));

        ViewEffects.addPressFeedback(activity, turnRightLayout);
        turnRightLayout.setOnClickListener(new SpeedoClickListener(this, 0x1));

        ViewEffects.addPressFeedback(activity, speedLayout);
        speedLayout.setOnClickListener(new SpeedoClickListener(this, 0x2));

        ViewEffects.addPressFeedback(activity, fuelLayout);
        fuelLayout.setOnClickListener(new SpeedoClickListener(this, 0x3));

        ViewEffects.addPressFeedback(activity, hpLayout);
        hpLayout.setOnClickListener(new SpeedoClickListener(this, 0x4));

        // Listeners are added only after every view above is bound, and all nine names share the
        // one varListener instance.
        activity.getClientVars().addListener("client_veh_speed", varListener, true);
        activity.getClientVars().addListener("client_veh_hp", varListener, true);
        activity.getClientVars().addListener("client_veh_lights", varListener, true);
        activity.getClientVars().addListener("client_veh_engine", varListener, true);
        activity.getClientVars().addListener("client_veh_doors", varListener, true);
        activity.getClientVars().addListener("client_veh_turn_type", varListener, true);
        activity.getClientVars().addListener("client_veh_fuel", varListener, true);
        activity.getClientVars().addListener("client_veh_type", varListener, true);
        activity.getClientVars().addListener("client_veh_mileage", varListener, true);
    }

    @Override
    public final void hide() {
        // The base hide runs first, then the nine listeners are removed; the RPC handler from the
        // constructor is not touched.
        super.hide();
        activity.getClientVars().removeListener("client_veh_speed", varListener);
        activity.getClientVars().removeListener("client_veh_hp", varListener);
        activity.getClientVars().removeListener("client_veh_lights", varListener);
        activity.getClientVars().removeListener("client_veh_engine", varListener);
        activity.getClientVars().removeListener("client_veh_doors", varListener);
        activity.getClientVars().removeListener("client_veh_turn_type", varListener);
        activity.getClientVars().removeListener("client_veh_fuel", varListener);
        activity.getClientVars().removeListener("client_veh_type", varListener);
        activity.getClientVars().removeListener("client_veh_mileage", varListener);
    }
}
