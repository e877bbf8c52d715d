/*
 * Runs a casino panel of ten rows, each holding five apple cells, centred on the front UI layer.
 * create builds the layout once, finds each row and cell by generated resource names, wires the
 * stake input, start, stop and close, and leaves the panel hidden. After that, updateView is
 * called with the active row index, where -1 means none and 10 means past the last row. It redraws
 * the stake and win texts, which of the input, start and stop are live, the dimming and marker on
 * each row, and which cells accept taps. User actions end in the native methods startBet,
 * selectApple, stopBet and close.
 */
package com.nornerel.core.ui.casino;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerel.core.ui.ViewEffects;
import com.nornerel.core.ui.InputWatcher;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.views.CustomEditText;
import com.nvidia.devtech.NvEventQueueActivity;

import common.AppleCell;

import holders.AppleRow;

import com.nornerel.core.ui.DrawableLoader;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.BaseHud;

import androidx.core.content.res.ResourcesCompat;

import com.dalrania.matrplauncher.views.CustomTypefaceSpan;

import com.nornerel.core.ui.ResourceHelper;

public class AppleManager extends BaseHud {
    /**
     * The table has eleven entries, indexed by selectedIndex when the win is computed, so index 10
     * is valid here even though there are only ten rows. For example, a stake of 2000 at index 4
     * shows round(2000 * 1.5) = 3000.
     */
    public static final float[] multipliers = {
            1.0f, 1.1f, 1.2f, 1.3f, 1.5f, 2.0f, 3.0f, 4.0f, 5.0f, 8.0f, 10.0f
    };

    /**
     * Row i is bound to the view whose id name is apple_row_ followed by i.
     */
    public final AppleRow[] rows = new AppleRow[10];

    public TextView betText;
    public TextView winText;

    public ImageView closeButton;

    public CustomEditText inputField;

    public FrameLayout startButton;
    public ImageView startBackground;

    public FrameLayout stopButton;
    public ImageView stopBackground;

    /**
     * betAmount is re-read from the input only while no row is active. selectedIndex is -1 for no
     * active row, or the index passed to the last updateView.
     */
    public int betAmount = 0;
    public int selectedIndex = -1;

    public AppleManager(NvEventQueueActivity activity) {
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
        if (isCreated()) return;

        LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.casino_apple, null);
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, -1, -1);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // The width is a fixed dimension resource, the height wraps the content, and the panel is
        // centred.
        params.width = ResourceHelper.getDimension(R.dimen._435sdp);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        rootView.setLayoutParams(params);

        betText = rootView.findViewById(R.id.apple_bet);
        winText = rootView.findViewById(R.id.apple_win);
        closeButton = rootView.findViewById(R.id.apple_close);

        for (int i = 0; i < 10; i++) {
            AppleRow row = new AppleRow();
            rows[i] = row;
            NvEventQueueActivity activity = this.activity;

            // The row root is resolved by name, so the layout must define ids apple_row_0 through
            // apple_row_9.
            row.root = (FrameLayout) ResourceHelper.findViewByName(activity, activity.getResources(), "apple_row_" + i, "id", rootView);

            row.selectedImage = ((FrameLayout) row.root).findViewById(R.id.apple_selected);
            row.multiplierText = ((FrameLayout) row.root).findViewById(R.id.apple_row_x);

            // row.cells must already be an AppleCell array with room for five. Each cell is looked
            // up by apple_row_apple_ and its index inside its own row's root, so the same five ids
            // repeat in every row.
            for (int j = 0; j < 5; j++) {
                ((AppleCell[]) row.cells)[j] = new AppleCell();
                ((AppleCell[]) row.cells)[j].root = (FrameLayout) ((FrameLayout) row.root).findViewById(activity.getResources().getIdentifier("apple_row_apple_" + j, "id", activity.getPackageName()));
                ((FrameLayout) ((AppleCell[]) rows[i].cells)[j].root).setOnTouchListener(
                        new ButtonAnimator(activity, (FrameLayout) ((AppleCell[]) rows[i].cells)[j].root));

                ((AppleCell[]) row.cells)[j].background = ((FrameLayout) ((AppleCell[]) row.cells)[j].root).findViewById(R.id.apple_row_apple_bg);
                ((AppleCell[]) row.cells)[j].image = ((FrameLayout) ((AppleCell[]) row.cells)[j].root).findViewById(R.id.apple_row_apple_image);
            }
        }

        inputField = rootView.findViewById(R.id.apple_input);
        startButton = rootView.findViewById(R.id.apple_start);
        startBackground = rootView.findViewById(R.id.apple_start_bg);
        stopButton = rootView.findViewById(R.id.apple_stop);
        stopBackground = rootView.findViewById(R.id.apple_stop_bg);

        inputField.addTextChangedListener(new InputWatcher(this, 3));
        inputField.setOnKeyboardOpenListener(new KeyboardOpenListener(inputField, 27));

        ViewEffects.addPressFeedback(activity, startButton);
        ViewEffects.addPressFeedback(activity, stopButton);

        ResourceHelper.setupImageButton(activity, closeButton);
        closeButton.setOnClickListener(view -> {
            close();
        });

        // The panel starts with no stake and no active row, which is the state updateView treats
        // as idle.
        betAmount = 0;
        selectedIndex = -1;
        rootView.setVisibility(View.GONE);
    }

    /**
     * dropped becomes the active row index. error suppresses the row dimming, the marker and cell
     * taps, and shows a win of 0. setup hides the win text when no row is active and resets every
     * cell's images.
     */
    public final void updateView(int dropped, boolean error, boolean setup) {
        selectedIndex = dropped;

        // While a round is running the stake is not re-read, so the win below uses the stake held
        // when the round started.
        if (selectedIndex == -1) {
            betAmount = 0;

            try {
                // Empty, non-numeric or out-of-range text throws and leaves 0, so "3000000000"
                // counts as no stake. A negative value is clamped to 0.
                betAmount = Integer.parseInt(inputField.getText().toString());
                if (betAmount < 0) {
                    betAmount = 0;
                }
            } catch (NumberFormatException ignored) {}

            if (betAmount == 0) {
                betText.setVisibility(View.INVISIBLE);
                // Zero clears the field, so "0", "-5" and "abc" are all wiped. A valid value is
                // written back normalised, so "007" becomes "7".
                inputField.setText("");
            } else {
                betText.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(String.format(activity.getResources().getString(R.string.apple_amount_bid), DrawableLoader.formatMoney(betAmount)));
                // The bold span runs from the start index held in an integer resource to the end
                // of the formatted text.
                spannableString.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(activity, R.font.ttnorms_bold)),
                        activity.getResources().getInteger(R.integer.apple_amount_bid_spannable_start),
                        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                betText.setText(spannableString);

                inputField.setText(String.valueOf(betAmount));
            }
        }

        if (selectedIndex == -1) {
            if (setup) {
                winText.setVisibility(View.INVISIBLE);
            }
        } else {
            winText.setVisibility(View.VISIBLE);
            // The win is the stake times the multiplier of the active index, rounded; for example
            // 1500 at index 2 gives 1800. With error set it shows 0 instead.
            SpannableString spannableString = new SpannableString(String.format(activity.getResources().getString(R.string.apple_won_amount),
                    error ? 0 : DrawableLoader.formatMoney(Math.round(betAmount * multipliers[selectedIndex]))));
            spannableString.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(activity, R.font.ttnorms_bold)),
                    activity.getResources().getInteger(R.integer.apple_won_amount_spannable_start),
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            winText.setText(spannableString);
        }

        // -1 and 10 are both idle: the input is editable and only the start button can be live.
        if (selectedIndex == -1 || selectedIndex == 10) {
            inputField.setEnabled(true);
            inputField.setFocusable(true);
            inputField.setFocusableInTouchMode(true);

            startBackground.clearAnimation();
            // Start is live only for a stake of at least 1000, so 999 dims it to 0.12 and removes
            // its listener.
            if (betAmount >= 1000) {
                ViewEffects.fadeTo(startBackground, 1.0f, 150L);
                startButton.setOnClickListener(view -> {
                    startBet(betAmount);
                });
            } else {
                ViewEffects.fadeTo(startBackground, 0.12f, 150L);
                startButton.setOnClickListener(null);
            }

            stopBackground.clearAnimation();
            ViewEffects.fadeTo(stopBackground, 0.12f, 150L);
            stopButton.setOnClickListener(null);
        } else {
            inputField.setEnabled(false);
            inputField.setFocusable(false);
            inputField.setFocusableInTouchMode(false);
            NvEventQueueActivity.getInstance().getKeyboardManager().hideKeyboard();

            startBackground.clearAnimation();
            ViewEffects.fadeTo(startBackground, 0.12f, 150L);
            startButton.setOnClickListener(null);

            stopBackground.clearAnimation();
            ViewEffects.fadeTo(stopBackground, 1.0f, 150L);
            stopButton.setOnClickListener(view -> {
                stopBet();
            });
        }

        for (int i = 0; i < rows.length; i++) {
            ((FrameLayout) rows[i].root).clearAnimation();
            // Rows before the active one fade to 0.25, and the others go back to full alpha. With
            // index 3, rows 0 to 2 fade; with -1 none fade; with 10 all ten fade. Setting error
            // restores every row.
            if (i < selectedIndex && !error) {
                ((FrameLayout) rows[i].root).animate().alpha(0.25f).setDuration(150).start();
            } else {
                ((FrameLayout) rows[i].root).animate().alpha(1.0f).setDuration(150).start();
            }

            ((ImageView) rows[i].selectedImage).clearAnimation();
            // The selection marker shows only on the active row, and with index -1 or 10 no row
            // shows it.
            if (i == selectedIndex && !error) {
                ViewEffects.fadeTo((ImageView) rows[i].selectedImage, 1.0f, 150L);
            } else {
                ViewEffects.fadeTo((ImageView) rows[i].selectedImage, 0.0f, 150L);
            }

            for (int j = 0; j < 5; j++) {
                if (i == selectedIndex && !error) {
                    // Final copies of the loop indexes are taken so that each listener captures
                    // its own row and cell.
                    final int rowIndex = i;
                    final int appleIndex = j;
                    ((FrameLayout) ((AppleCell[]) rows[i].cells)[j].root).setOnClickListener(view -> {
                        selectApple(rowIndex, appleIndex);
                    });
                } else {
                    ((FrameLayout) ((AppleCell[]) rows[i].cells)[j].root).setOnClickListener(null);
                }

                // With setup set, every cell gets the default background and the yellow apple
                // image back, undoing whatever the previous round drew.
                if (setup) {
                    ((ImageView) ((AppleCell[]) rows[i].cells)[j].background).setImageResource(R.drawable.casino_item_bg);
                    ((ImageView) ((AppleCell[]) rows[i].cells)[j].image).setImageResource(R.drawable.ic_casino_apple_yellow);
                }
            }
        }
    }

    /**
     * These are native and private; the view listeners in this class are their only callers here.
     */
    private native void startBet(int bet);

    private native void close();

    private native void selectApple(int row, int rank);

    private native void stopBet();
}
