/*
 * Runs a casino panel where the user stakes an amount and picks up or down between an old value
 * and a new value. create builds the layout once and leaves it hidden in state 1. setState then
 * drives the view from an integer state with handled values 1 to 5: it moves and fades the old and
 * new panels, starts a 3-second ProgressAnimator in states 2 and 4, arms the arrow buttons in
 * state 3 and shows the prize in state 5. updateAmount re-reads the stake, and updateButtons then
 * decides which of the input, start and stop are live. hide and setState both detach and cancel
 * any running animator before going on.
 */
package com.nornerel.core.ui.casino;

import casinoactions.BinaryEndAction;
import casinoactions.BinaryListener;
import casinoactions.BinaryUpdateListener;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerel.core.ui.ViewEffects;
import com.nornerel.core.ui.InputWatcher;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.views.CustomEditText;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.ProgressAnimator;

import com.nornerel.core.ui.DrawableLoader;

import java.util.Random;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.BaseHud;

import androidx.core.content.res.ResourcesCompat;

import com.dalrania.matrplauncher.views.CustomTypefaceSpan;

import refs.ValueRef;

import com.nornerel.core.ui.ResourceHelper;

public class BinaryManager extends BaseHud {
    public TextView betText;
    public TextView winText;

    public ImageView closeButton;

    public FrameLayout oldPanel;
    public TextView oldValueText;

    public FrameLayout newPanel;
    public TextView newValueText;

    public FrameLayout upButton;
    public ImageView upBackground;

    public FrameLayout downButton;
    public ImageView downBackground;

    public CustomEditText inputField;

    public FrameLayout startButton;
    public ImageView startBackground;

    public FrameLayout stopButton;
    public ImageView stopBackground;

    /**
     * By setState's effects: 1 shows neither value; 2 animates toward the old value; 3 shows the
     * old value and arms the arrows; 4 animates toward the new value; 5 shows both values and the
     * prize. The input and start are usable only in states 1 and 5.
     */
    public int state = 1;

    public int betAmount = 0;
    /**
     * In this class oldValue, newValue and prize are only reset in create and read in setState.
     */
    public int oldValue = 0;
    public int newValue = 0;
    public int prize = 0;

    /**
     * The animator is set by setState for states 2 and 4 and cleared by hide or by the next
     * setState.
     */
    public ProgressAnimator animator;
    public final Random random = new Random();

    public BinaryManager(NvEventQueueActivity activity) {
        super(activity);
    }

    @Override
    public final boolean canGoBack() {
        return isCreated();
    }

    @Override
    public final void goBack() {
        hide();
    }

    @Override
    public final void create() {
        // Returning early keeps a second call from adding another copy of the layout.
        if (isCreated()) return;

        LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.casino_binary, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, -1, -1);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // The width is a fixed dimension resource, the height wraps the content, and the panel is
        // centred.
        params.width = ResourceHelper.getDimension(R.dimen._312sdp);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        rootView.setLayoutParams(params);

        betText = rootView.findViewById(R.id.binary_bet);
        winText = rootView.findViewById(R.id.binary_win);
        closeButton = rootView.findViewById(R.id.binary_close);
        oldPanel = rootView.findViewById(R.id.binary_old);
        oldValueText = rootView.findViewById(R.id.binary_old_value);
        newPanel = rootView.findViewById(R.id.binary_new);
        newValueText = rootView.findViewById(R.id.binary_new_value);
        upButton = rootView.findViewById(R.id.binary_up);
        upBackground = rootView.findViewById(R.id.binary_up_bg);
        downButton = rootView.findViewById(R.id.binary_down);
        downBackground = rootView.findViewById(R.id.binary_down_bg);
        inputField = rootView.findViewById(R.id.binary_input);
        startButton = rootView.findViewById(R.id.binary_start);
        startBackground = rootView.findViewById(R.id.binary_start_bg);
        stopButton = rootView.findViewById(R.id.binary_stop);
        stopBackground = rootView.findViewById(R.id.binary_stop_bg);

        inputField.addTextChangedListener(new InputWatcher(this, 4));
        inputField.setOnKeyboardOpenListener(new BinaryListener(this, 0));

        upButton.setOnTouchListener(new ButtonAnimator(activity, upButton));

        ViewEffects.addPressFeedback(activity, downButton);
        ViewEffects.addPressFeedback(activity, startButton);
        ViewEffects.addPressFeedback(activity, stopButton);

        ResourceHelper.setupImageButton(activity, closeButton);
        closeButton.setOnClickListener(view -> {
            close();
        });

        // Every field starts over in state 1 with no stake, values or prize.
        state = 1;
        betAmount = 0;
        oldValue = 0;
        newValue = 0;
        prize = 0;
        rootView.setVisibility(View.GONE);
    }

    @Override
    public final void hide() {
        // Both listeners are cleared before cancel, so anything the cancel triggers finds no
        // callback pointing back at this manager.
        super.hide();

        if (animator != null) {
            animator.endListener = null;
            animator.tickListener = null;
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Ignored until create has run, since the views below would not exist yet.
     */
    public final void setState(int newState) {
        if (!isCreated()) return;

        state = newState;

        // The same teardown as hide means at most one animator is referenced at a time, even when
        // states change quickly.
        if (animator != null) {
            animator.endListener = null;
            animator.tickListener = null;
            animator.cancel();
            animator = null;
        }

        // updateAmount must run before updateButtons, which reads betAmount to decide whether
        // start is live.
        updateAmount();

        if (state == 5) {
            winText.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(activity.getResources().getString(R.string.fragment_binary_prize) + " " + DrawableLoader.formatMoney(prize));
            spannableString.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(activity, R.font.ttnorms_bold)),
                    activity.getResources().getInteger(R.integer.fragment_binary_prize_spannable_start),
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            winText.setText(spannableString);
        } else {
            winText.setVisibility(View.INVISIBLE);
        }

        // In states 1 and 2 the old panel is enlarged 1.611 times and shifted right while the new
        // panel fades out. In all other states the old panel returns to normal size at 0.4 alpha
        // and the new panel appears.
        if (state == 1 || state == 2) {
            oldPanel.animate().alpha(1.0f).scaleX(1.611f).scaleY(1.611f).translationX(activity.getResources().getDimensionPixelSize(R.dimen._94sdp)).setDuration(300).start();
            newPanel.animate().alpha(0.0f).setDuration(300).start();
        } else {
            oldPanel.animate().alpha(0.4f).scaleX(1.0f).scaleY(1.0f).translationX(0.0f).setDuration(300).start();
            newPanel.animate().alpha(1.0f).setDuration(300).start();
        }

        if (state == 1) {
            oldValueText.setVisibility(View.GONE);
        } else if (state == 2) {
            // State 2 runs from 0 to 3000 linearly over 3000 ms. Its tick listener gets a fresh
            // ValueRef and mode 0, and its end listener gets mode 1. The old value text keeps its
            // previous visibility during this state.
            ValueRef lastChange = new ValueRef();
            animator = new ProgressAnimator(0.0f, 3000.0f);
            animator.tickListener = new BinaryUpdateListener(this, lastChange, 0);
            animator.endListener = new BinaryListener(this, 1);
            animator.interpolator = new LinearInterpolator();
            animator.duration = 3000;
            animator.start();
        } else {
            oldValueText.setVisibility(View.VISIBLE);
            oldValueText.setText(String.valueOf(oldValue));
        }

        if (state == 4) {
            // State 4 mirrors state 2, using tick mode 1 and end mode 2, with its own ValueRef.
            ValueRef lastChange = new ValueRef();
            animator = new ProgressAnimator(0.0f, 3000.0f);
            animator.tickListener = new BinaryUpdateListener(this, lastChange, 1);
            animator.endListener = new BinaryListener(this, 2);
            animator.interpolator = new LinearInterpolator();
            animator.duration = 3000;
            animator.start();
        } else if (state == 5) {
            // The new value is shown only in state 5; states 1 to 3 hide it, and state 4 leaves it
            // as it was.
            newValueText.setVisibility(View.VISIBLE);
            newValueText.setText(String.valueOf(newValue));
        } else {
            newValueText.setVisibility(View.GONE);
        }

        if (state == 3) {
            // In state 3 each arrow background runs a 300 ms animate() that changes no property
            // and carries an end action built from this manager and 0 or 1.
            upBackground.clearAnimation();
            upBackground.animate().setDuration(300).withEndAction(new BinaryEndAction(this, 0)).start();
            downBackground.clearAnimation();
            downBackground.animate().setDuration(300).withEndAction(new BinaryEndAction(this, 1)).start();
        } else {
            upBackground.clearAnimation();
            // In every other state both arrows are dimmed to 0.12 and lose their click listeners.
            ViewEffects.fadeTo(upBackground, 0.12f, 150L);
            upButton.setOnClickListener(null);
            downBackground.clearAnimation();
            ViewEffects.fadeTo(downBackground, 0.12f, 150L);
            downButton.setOnClickListener(null);
        }

        updateButtons();
    }

    public final void updateAmount() {
        // Examples: "12abc" and "3000000000" throw and leave 0, while "-50" is clamped to 0.
        betAmount = 0;
        try {
            // The stake is reset before parsing, so empty or non-numeric text leaves no bet.
            betAmount = Integer.parseInt(inputField.getText().toString());
            if (betAmount < 0) {
                betAmount = 0;
            }
        } catch (NumberFormatException ignored) {}

        // Unlike the apple panel, a zero stake only hides the text and leaves the field's contents
        // alone.
        if (betAmount == 0) {
            betText.setVisibility(View.INVISIBLE);
        } else {
            betText.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(activity.getResources().getString(R.string.fragment_binary_amount) + " " + DrawableLoader.formatMoney(betAmount));
            spannableString.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(activity, R.font.ttnorms_bold)),
                    activity.getResources().getInteger(R.integer.fragment_binary_amount_spannable_start),
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            betText.setText(spannableString);
        }
    }

    public final void updateButtons() {
        // The input is editable only in states 1 and 5; otherwise it is locked and the keyboard is
        // closed.
        if (state == 1 || state == 5) {
            inputField.setEnabled(true);
            inputField.setFocusable(true);
            inputField.setFocusableInTouchMode(true);
        } else {
            inputField.setEnabled(false);
            inputField.setFocusable(false);
            inputField.setFocusableInTouchMode(false);
            NvEventQueueActivity.getInstance().getKeyboardManager().hideKeyboard();
        }

        startBackground.clearAnimation();
        // Start needs a stake of at least 1000 and state 1 or 5. So 1000 in state 5 enables it,
        // while 5000 in state 3 stays dimmed.
        if (betAmount >= 1000) {
            if (state == 1 || state == 5) {
                ViewEffects.fadeTo(startBackground, 1.0f, 150L);
                startButton.setOnClickListener(view -> {
                    startBet(betAmount);
                });
            } else {
                ViewEffects.fadeTo(startBackground, 0.12f, 150L);
                startButton.setOnClickListener(null);
            }
        } else {
            ViewEffects.fadeTo(startBackground, 0.12f, 150L);
            startButton.setOnClickListener(null);
        }

        stopBackground.clearAnimation();
        // Stop is the reverse of the input: it is live in every state except 1 and 5.
        if (state == 1 || state == 5) {
            ViewEffects.fadeTo(stopBackground, 0.12f, 150L);
            stopButton.setOnClickListener(null);
        } else {
            ViewEffects.fadeTo(stopBackground, 1.0f, 150L);
            stopButton.setOnClickListener(view -> {
                stopBet();
            });
        }
    }

    private native void startBet(int bet);

    private native void close();

    private native void selectArrow(boolean up);

    /**
     * This static method lets code in other classes trigger the private native selectArrow through
     * a given manager.
     */
    public static void forwardSelectArrow(BinaryManager binary, boolean up) {
        binary.selectArrow(up);
    }

    private native void stopBet();
}
