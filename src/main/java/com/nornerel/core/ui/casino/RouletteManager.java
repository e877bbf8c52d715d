/*
 * Builds and drives a roulette betting panel over the game. create inflates the layout into the
 * activity's front UI layer and wires 4 rows of 10 cells, three bet-type buttons, the bet input
 * and the start and close buttons, then leaves the panel hidden. The state lives in betType,
 * selectedNumber, betAmount and locked. refreshBetUi rebuilds the bet text, the start button's
 * availability, the cell highlights and every click listener from that state, and setBetType calls
 * it after switching the type buttons. The private natives are reached through the static
 * forwarders, and hide cancels any pending ProgressAnimator.
 */
package com.nornerel.core.ui.casino;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornerel.core.ui.ViewEffects;
import com.nornerel.core.ui.InputWatcher;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.views.CustomEditText;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.ProgressAnimator;

import com.dalrania.matrplauncher.views.CustomTypefaceSpan;

import com.nornerel.core.ui.DrawableLoader;

import java.util.Random;

import com.dalrania.matrplauncher.animator.ButtonAnimator;

import com.nornerel.core.ui.BaseHud;

import com.nornerel.core.ui.ResourceHelper;

import androidx.core.content.res.ResourcesCompat;

public class RouletteManager extends BaseHud {
    /**
     * Holds exactly 4 rows, and create gives each row 10 cells. Row i holds cell numbers i*10
     * through i*10+9, which is how refreshBetUi computes n.
     */
    public final RouletteRow[] rows = new RouletteRow[4];
    public TextView betText, winText;

    public FrameLayout numberButton, colorButton, rowButton;
    public FrameLayout startButton;
    public CustomEditText betInput;
    public ImageView startBackground;
    public ImageView closeButton;
    // Bet type: 0 number, 1 color, 2 row
    public int betType = -1, selectedNumber = -1;
    /**
     * While true, the start button stays dim and has no listener, no cell is highlighted, and the
     * row labels are not clickable.
     */
    public boolean locked = false;
    /**
     * hide clears both listeners and then cancels, so that nothing is reached through this object
     * after the panel goes away.
     */
    public ProgressAnimator pendingRequest;
    /**
     * Parsed from the input by refreshBetUi, and the start button needs at least 1000.
     */
    public int betAmount = 0;
    public final Random random = new Random();

    // Color of each cell: 0 black, 1 red, 2 green
    public static final int[] numberColors = {
            2, 0, 1, 1, 0, 1, 0, 0, 1, 1,
            1, 0, 1, 0, 1, 0, 1, 0, 0, 0,
            0, 1, 0, 1, 0, 1, 0, 0, 1, 1,
            1, 0, 1, 1, 0, 1, 0, 1, 0, 2
    };
    // Row index of each cell
    public static final int[] numberRows = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3
    };

    public RouletteManager(NvEventQueueActivity context) {
        super(context);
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
        // Guards against a second call, so the views and listeners are built only once.
        if (isCreated()) return;

        LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.casino_roulette, null);

        // The view is added first and its params are then replaced with a fixed width, wrapped
        // height and centre gravity. The cast requires the front UI layout to create FrameLayout
        // params.
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.width = ResourceHelper.getDimension(R.dimen._347sdp);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        rootView.setLayoutParams(params);

        betText = rootView.findViewById(R.id.roulette_bet);
        winText = rootView.findViewById(R.id.roulette_win);
        closeButton = rootView.findViewById(R.id.roulette_close);

        // Rows are found by the names roulette_row_0 to 3, and cells by roulette_row_num_0 to 9
        // inside each row. The cell IDs repeat across rows, so each one is looked up within its
        // own row layout.
        for (int i = 0; i < 4; i++) {
            rows[i] = new RouletteRow();
            rows[i].layout = (LinearLayout) ResourceHelper.findViewByName(activity, activity.getResources(), "roulette_row_" + i, "id", rootView);
            rows[i].text = (TextView) ((LinearLayout) rows[i].layout).findViewById(R.id.roulette_row_text);

            for (int j = 0; j < 10; j++) {
                ((RouletteCell[]) rows[i].cells)[j] = new RouletteCell(0);
                ((RouletteCell[]) rows[i].cells)[j].container = ((LinearLayout) rows[i].layout).findViewById(activity.getResources().getIdentifier("roulette_row_num_" + j, "id", activity.getPackageName()));
                ViewEffects.addPressFeedback(activity, ((RouletteCell[]) rows[i].cells)[j].container);
                ((RouletteCell[]) rows[i].cells)[j].background = ((RouletteCell[]) rows[i].cells)[j].container.findViewById(R.id.roulette_row_num_bg);
            }
        }

        numberButton = rootView.findViewById(R.id.btn_number);
        colorButton = rootView.findViewById(R.id.btn_color);
        rowButton = rootView.findViewById(R.id.btn_row);

        betInput = rootView.findViewById(R.id.roulette_input);

        startButton = rootView.findViewById(R.id.roulette_start);
        startBackground = rootView.findViewById(R.id.roulette_start_bg);

        betInput.addTextChangedListener(new InputWatcher(this, 6));
        betInput.setOnKeyboardOpenListener(new KeyboardOpenListener(betInput, 28));

        ViewEffects.addPressFeedback(activity, startButton);
        ViewEffects.addPressFeedback(activity, numberButton);
        ViewEffects.addPressFeedback(activity, colorButton);
        ViewEffects.addPressFeedback(activity, rowButton);

        ResourceHelper.setupImageButton(activity, closeButton);
        closeButton.setOnClickListener(new RouletteClickListener(this, 0));

        // Starts with no type, no number, no bet and no lock.
        betType = -1;
        selectedNumber = -1;
        locked = false;
        betAmount = 0;

        // Created hidden, and showing it is left to the base class.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public final void hide() {
        // Runs the base hide first, then drops the pending request.
        super.hide();

        if (pendingRequest != null) {
            pendingRequest.endListener = null;
            pendingRequest.tickListener = null;
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /**
     * Only toggles the input and the keyboard, and refreshBetUi reads locked. Call refreshBetUi
     * afterwards so the start button, cells and row labels match the new state.
     */
    public final void setLocked(boolean newLocked) {
        locked = newLocked;

        if (locked) {
            betInput.setEnabled(false);
            betInput.setFocusable(false);
            betInput.setFocusableInTouchMode(false);
            NvEventQueueActivity.getInstance().getKeyboardManager().hideKeyboard();
        } else {
            betInput.setEnabled(true);
            betInput.setFocusable(true);
            betInput.setFocusableInTouchMode(true);
        }
    }

    /**
     * The active type button gets full alpha and no listener, so tapping it does nothing. The
     * other buttons dim to 0.4 and get the codes 1, 2 and 3 for number, color and row. For
     * example, type 1 lights the color button and dims the other two.
     */
    public final void setBetType(int type) {
        if (type == 0) {
            numberButton.animate().alpha(1).setDuration(150).start();
            numberButton.setOnClickListener(null);
        } else {
            numberButton.animate().alpha(0.4f).setDuration(150).start();
            numberButton.setOnClickListener(new RouletteClickListener(this, 1));
        }
        if (type == 1) {
            colorButton.animate().alpha(1).setDuration(150).start();
            colorButton.setOnClickListener(null);
        } else {
            colorButton.animate().alpha(0.4f).setDuration(150).start();
            colorButton.setOnClickListener(new RouletteClickListener(this, 2));
        }
        if (type == 2) {
            rowButton.animate().alpha(1).setDuration(150).start();
            rowButton.setOnClickListener(null);
        } else {
            rowButton.animate().alpha(0.4f).setDuration(150).start();
            rowButton.setOnClickListener(new RouletteClickListener(this, 3));
        }

        betType = type;
        refreshBetUi();
    }

    /**
     * If a number is picked but no type is set, this switches to a number bet. setBetType(0) calls
     * back here with betType 0, so the check does not repeat.
     */
    public final void refreshBetUi() {
        if (selectedNumber != -1 && betType == -1) {
            setBetType(0);
            return;
        }

        // Empty, non-numeric or out-of-int-range text leaves betAmount at 0. Negative input
        // clamps to 0.
        betAmount = 0;
        try {
            betAmount = Integer.parseInt(betInput.getText().toString());
            if (betAmount < 0) betAmount = 0;
        } catch (NumberFormatException ignored) {
        }

        // The win text is hidden on every refresh.
        winText.setVisibility(View.INVISIBLE);

        if (betAmount == 0)
            betText.setVisibility(View.INVISIBLE);
        else {
            betText.setVisibility(View.VISIBLE);
            String moneyString = DrawableLoader.formatMoney(betAmount);
            CharSequence castText = "", typeText = "";

            int cellRow = -1;
            int cellColor = -1;
            if (selectedNumber != -1) {
                cellRow = numberRows[selectedNumber];
                cellColor = numberColors[selectedNumber];
            }

            SpannableString castString = new SpannableString(String.format(activity.getResources().getString(R.string.apple_amount_bid), moneyString));
            // Applies a bold font from the start index given by a resource integer to the end of
            // the string.
            castString.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(activity, R.font.ttnorms_bold)), activity.getResources().getInteger(R.integer.apple_amount_bid_spannable_start), castString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            castText = castString;

            // The type part appears only once a number is picked. For example, selectedNumber 23
            // with betType 2 gives row numberRows[23] = 2, which is shown as 3.
            if (betType == 0 && selectedNumber != -1) {
                typeText = String.format(activity.getResources().getString(R.string.roulette_number), selectedNumber);
            } else if (betType == 1 && selectedNumber != -1) {
                // A color of 1 reads red, 2 reads green, and any other value reads black.
                typeText = String.format(activity.getResources().getString(R.string.roulette_color), cellColor == 1 ? activity.getResources().getString(R.string.fragment_roulette_red) : cellColor == 2 ? activity.getResources().getString(R.string.fragment_roulette_green) : activity.getResources().getString(R.string.fragment_roulette_black));
            } else if (betType == 2 && selectedNumber != -1) {
                typeText = String.format(activity.getResources().getString(R.string.roulette_row), cellRow + 1);
            }

            betText.setText(TextUtils.concat(castText, typeText));
        }

        startBackground.clearAnimation();
        // The start button is enabled only when a type and a number are chosen, the bet is at
        // least 1000 and the panel is unlocked. For example, a bet of 999 leaves it at 0.12 alpha
        // with no listener.
        if (betType == -1 || selectedNumber == -1 || betAmount < 1000 || locked) {
            ViewEffects.fadeTo(startBackground, 0.12f, 150);
            startButton.setOnClickListener(null);
        } else {
            ViewEffects.fadeTo(startBackground, 1, 150);
            startButton.setOnClickListener(new RouletteClickListener(this, 4));
        }

        // The row and color are worked out again here because the earlier copies exist only inside
        // the bet-text branch.
        int cellRow = -1;
        int cellColor = -1;
        if (selectedNumber != -1) {
            cellRow = numberRows[selectedNumber];
            cellColor = numberColors[selectedNumber];
        }

        for (int i = 0; i < 4; i++) {
            // Row labels are clickable only for a row bet while unlocked, and they pass the row
            // index with code 0.
            if (betType == 2 && !locked) {
                ((TextView) rows[i].text).setOnTouchListener(new ButtonAnimator(activity, (TextView) rows[i].text));
                ((TextView) rows[i].text).setOnClickListener(new RouletteCellClickListener(this, i, 0));
            } else {
                ((TextView) rows[i].text).setOnTouchListener(null);
                ((TextView) rows[i].text).setOnClickListener(null);
            }

            for (int j = 0; j < 10; j++) {
                int n = i * 10 + j;
                int nColor = numberColors[n];
                int nRow = numberRows[n];
                // For example, with selectedNumber 5 (red, row 0), betType 1 highlights every cell
                // whose color is 1, and betType 2 highlights cells 0 to 9.
                boolean iconNumberSelected = betType != -1 && selectedNumber != -1 && ((betType == 0 && selectedNumber == n) || (betType == 1 && cellColor == nColor) || (betType == 2 && cellRow == nRow));

                RouletteCell cell = ((RouletteCell[]) rows[i].cells)[j];
                // Highlighted cells lose their listener. Dim cells get code 1 with their number n,
                // and while locked that means every cell.
                if (iconNumberSelected && !locked) {
                    cell.background.clearAnimation();
                    ViewEffects.fadeTo(cell.background, 1, 150);
                    cell.container.setOnClickListener(null);
                } else {
                    cell.background.clearAnimation();
                    ViewEffects.fadeTo(cell.background, 0.25f, 150);
                    cell.container.setOnClickListener(new RouletteCellClickListener(this, n, 1));
                }
            }
        }
    }

    /**
     * These natives are private, so the static forwarders below are how other classes reach them.
     */
    private native void startBet(int number, int color, int bid_amount);

    private native void close();

    public static void forwardStartBet(RouletteManager roulette, int number, int color, int bid_amount) {
        roulette.startBet(number, color, bid_amount);
    }

    public static void forwardClose(RouletteManager roulette) {
        roulette.close();
    }
}
