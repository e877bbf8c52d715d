/*
 * Builds a centered settings dialog once, filling each control from the static settingsBundle or
 * from the activity's keyboard manager. Every stored value is turned into a seek bar position and
 * a display label, each by its own rule. Each switch, seek bar and button then gets a listener
 * tagged with a numeric type code, and seek listeners also get the TextView they belong to. The
 * bundle is read only inside create, so it must be filled before the first call. Two native
 * methods take a type code with an int or boolean value.
 */
package com.nornerel.core.ui.settingsdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.dalrania.matrplauncher.R;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.Locale;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.BaseHud;

import com.nornerel.core.ui.ResourceHelper;

public class SettingsDialogManager extends BaseHud
{

	/**
	 * These are shared values read when the dialog is built, so fill them before create. A
	 * missing int key reads as 0 and a missing boolean as false.
	 */
	public static final Bundle settingsBundle = new Bundle();
	/**
	 * Filled once when the class loads and indexed by the stored "shadow" level 0 to 2, matching
	 * the seek bar max of 2; a stored value outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] shadowLabels = new String[]{
			ResourceHelper.getString(R.string.fragment_settings_off),
			ResourceHelper.getString(R.string.fragment_settings_mid),
			ResourceHelper.getString(R.string.fragment_settings_high)};
	/**
	 * Indexed by the "carreflection" level 0 to 3, matching its seek bar max of 3.
	 */
	public static final String[] carReflectionLabels = new String[]{
			ResourceHelper.getString(R.string.fragment_settings_off),
			ResourceHelper.getString(R.string.fragment_settings_low),
			ResourceHelper.getString(R.string.fragment_settings_mid),
			ResourceHelper.getString(R.string.fragment_settings_high)};
	/**
	 * Indexed by the "visuals" level 0 to 3; unlike the other two arrays it has no "off" entry, so
	 * level 0 shows the low label.
	 */
	public static final String[] visualsLabels = new String[]{ResourceHelper.getString(R.string.fragment_settings_low),
			ResourceHelper.getString(R.string.fragment_settings_mid),
			ResourceHelper.getString(R.string.fragment_settings_high),
			ResourceHelper.getString(R.string.fragment_settings_max)};

	public SettingsDialogManager(NvEventQueueActivity activity)
	{
		super(activity);
	}

	@Override
	public final void create() 
	{
        // Guard so that the dialog is inflated and attached only once.
        if(isCreated()) return;

        LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_settings, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(this.rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Fixed width from a dimension resource, height sized to its content, and centered in the
        // front layer.
        params.width = ResourceHelper.getDimension(R.dimen._334sdp);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        rootView.setLayoutParams(params);

        FrameLayout voiceButton = (FrameLayout) rootView.findViewById(R.id.button_settings_voice);
        SwitchCompat systemKeyboardButton = rootView.findViewById(R.id.dialog_settings_system_keyboard);
        SwitchCompat oldKeyboardButton = rootView.findViewById(R.id.old_keyboard_swich);
        SwitchCompat hudButton = rootView.findViewById(R.id.dialog_settings_hud);
        SwitchCompat jblButton = rootView.findViewById(R.id.dialog_settings_jbl);
        SwitchCompat fpsButton = rootView.findViewById(R.id.dialog_settings_fps);

        TextView antiAliasingText = rootView.findViewById(R.id.anti_aliasing_text);
        AppCompatSeekBar antiAliasingSeek = rootView.findViewById(R.id.anti_aliasing_seek);

        TextView drawDistanceText = rootView.findViewById(R.id.drawdistance_text);
        AppCompatSeekBar drawDistanceSeek = rootView.findViewById(R.id.drawdistance_seek);

        TextView maxFpsText = rootView.findViewById(R.id.maxfps_text);
        AppCompatSeekBar maxFpsSeek = rootView.findViewById(R.id.maxfps_seek);

        TextView resolutionText = rootView.findViewById(R.id.resolution_text);
        AppCompatSeekBar resolutionSeek = rootView.findViewById(R.id.resolution_seek);

		TextView shadowText = rootView.findViewById(R.id.shadow_text);
		AppCompatSeekBar shadowSeek = rootView.findViewById(R.id.shadow_seek);

		TextView carReflectionText = rootView.findViewById(R.id.carreflection_text);
		AppCompatSeekBar carReflectionSeek = rootView.findViewById(R.id.carreflection_seek);

		TextView keyboardAlphaText = rootView.findViewById(R.id.keyboard_alpha_text);
		AppCompatSeekBar keyboardAlphaSeek = rootView.findViewById(R.id.keyboard_alpha_seek);

		TextView visualsText = rootView.findViewById(R.id.visuals_text);
		AppCompatSeekBar visualsSeek = rootView.findViewById(R.id.visuals_seek);

		TextView effectsCountText = rootView.findViewById(R.id.effects_count_text);
		AppCompatSeekBar effectsCountSeek = rootView.findViewById(R.id.effects_count_seek);

        CardView closeButton = rootView.findViewById(R.id.dialog_settings_button_close);

        // The two keyboard switches take their state from the keyboard manager, not from
        // settingsBundle.
        systemKeyboardButton.setChecked(
                NvEventQueueActivity.getInstance().getKeyboardManager().isSystemKeyboardEnabled());
        oldKeyboardButton.setChecked
                (NvEventQueueActivity.getInstance().getKeyboardManager().isOldKeyboardEnabled());
        jblButton.setChecked(settingsBundle.getBoolean("jbl"));
        fpsButton.setChecked(settingsBundle.getBoolean("fps"));

		// antialiasing text parse
        int antiAliasing = settingsBundle.getInt("antialiasing");
        float qualityText = 1.0f;
        switch (antiAliasing) {
            case 1:
                qualityText = 1.2f;
                break;

            case 2:
                qualityText = 1.5f;
                break;

            case 3:
                qualityText = 2.0f;
                break;

            default:
                qualityText = 1.0f;
                break;
        }

        // Locale.US keeps the decimal point as a dot whatever the device locale.
        antiAliasingText.setText(String.format(Locale.US, "%.1f", qualityText));
        antiAliasingSeek.setMax(3);
        antiAliasingSeek.setProgress(settingsBundle.getInt("antialiasing"));

		// Draw distance is stored as a percentage from 30 to 100 and the seek bar is offset by 30
		// to a range of 0 to 70; for example, 80 shows "80%" at progress 50. A missing key gives
		// -30, which SeekBar clamps to 0.
		drawDistanceText.setText(String.format(Locale.US, "%d%%", settingsBundle.getInt("drawdistance")));
        drawDistanceSeek.setMax(70);
        drawDistanceSeek.setProgress(settingsBundle.getInt("drawdistance") - 30);

		// The stored index 0 to 3 becomes (index + 1) * 30, so 0 shows 30 and 3 shows 120, while
		// the seek bar keeps the index.
		int maxFps = (settingsBundle.getInt("maxfps") + 1) * 30;
		maxFpsText.setText(String.format(Locale.US, "%d", maxFps));
		maxFpsSeek.setMax(3);
		maxFpsSeek.setProgress(settingsBundle.getInt("maxfps"));

		// Resolution is shown and used as progress unchanged, within 0 to 100.
		resolutionText.setText(String.format(Locale.US, "%d", settingsBundle.getInt("resolution")));
		resolutionSeek.setMax(100);
		resolutionSeek.setProgress(settingsBundle.getInt("resolution"));

		shadowText.setText(shadowLabels[settingsBundle.getInt("shadow")]);
		shadowSeek.setMax(2);
		shadowSeek.setProgress(settingsBundle.getInt("shadow"));

		carReflectionText.setText(carReflectionLabels[settingsBundle.getInt("carreflection")]);
		carReflectionSeek.setMax(3);
		carReflectionSeek.setProgress(settingsBundle.getInt("carreflection"));

		// Alpha comes from the keyboard manager as a raw step from 0 to 20 and is shown with "%"
		// appended, so 15 shows "15%".
		keyboardAlphaText.setText(NvEventQueueActivity.getInstance().getKeyboardManager().getKeyboardAlpha() + "%");
		keyboardAlphaSeek.setMax(20);
		keyboardAlphaSeek.setProgress(NvEventQueueActivity.getInstance().getKeyboardManager().getKeyboardAlpha());

		visualsText.setText(visualsLabels[settingsBundle.getInt("visuals")]);
		visualsSeek.setMax(3);
		visualsSeek.setProgress(settingsBundle.getInt("visuals"));

		// The count 0 to 20 is scaled by 0.05 for display, so 10 shows "0.50" and 20 shows "1.00".
		effectsCountText.setText(String.format(Locale.US, "%.2f", settingsBundle.getInt("effectsCount") * 0.05f));
		effectsCountSeek.setMax(20);
		effectsCountSeek.setProgress(settingsBundle.getInt("effectsCount"));

        voiceButton.setOnTouchListener(new ButtonAnimator(activity, voiceButton));
		// Click codes are 1 for the voice button and 0 for the close button.
		voiceButton.setOnClickListener(new SettingsClickListener(this, 1));

		// Check codes run from 0 to 3: system keyboard, old keyboard, jbl, fps.
		systemKeyboardButton.setOnCheckedChangeListener(
				new SettingsCheckListener(this, 0));
		oldKeyboardButton.setOnCheckedChangeListener(
				new SettingsCheckListener(this, 1));
		jblButton.setOnCheckedChangeListener(
				new SettingsCheckListener(this, 2));
		fpsButton.setOnCheckedChangeListener(
				new SettingsCheckListener(this, 3));

		// Seek codes 5 to 8 cover anti-aliasing, draw distance, max fps and resolution, and 0 to 4
		// cover shadow, car reflection, keyboard alpha, visuals and effects count.
		antiAliasingSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, antiAliasingText, 5));
		drawDistanceSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, drawDistanceText, 6));
		maxFpsSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, maxFpsText, 7));
		resolutionSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, resolutionText, 8));
		shadowSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, shadowText, 0));
		carReflectionSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, carReflectionText, 1));
		keyboardAlphaSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, keyboardAlphaText, 2));
		visualsSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, visualsText, 3));
		effectsCountSeek.setOnSeekBarChangeListener(
				new SettingsSeekListener(this, effectsCountText, 4));

		closeButton.setOnTouchListener(new ButtonAnimator(activity, closeButton));
		closeButton.setOnClickListener(new SettingsClickListener(this, 0));
        // Hidden after setup; the dialog stays attached to the layout and only its visibility
        // changes.
        rootView.setVisibility(View.GONE);
        
    }

	/**
	 * Implemented in native code; each takes a type code with an int or boolean value.
	 */
	public native void onSettingChangeInt(int type, int value);
	public native void onSettingChangeBool(int type, boolean value);

}
