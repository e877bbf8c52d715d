/*
 * Shows a modal dialog whose content comes from the static fields. create inflates one of two
 * layouts, looks up its views, tints them by layoutVariant and leaves the dialog hidden.
 * onActivated then fills the caption and the text, input or list from those statics and waits for
 * one answer. A button tap goes through answer to sendResponse, which strips newlines, encodes the
 * input as windows-1251 and passes it with dialogId to native code. awaitingResponse links these
 * steps: onActivated sets it, and sendResponse and hideDialog clear it. create must run before
 * onActivated, because it assigns every view that onActivated uses.
 */
package com.nornerel.core.ui.dialog;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.views.CustomEditText;
import com.nornerel.core.views.CustomRecyclerView;
import com.nvidia.devtech.NvEventQueueActivity;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import com.nornerel.core.ui.BaseHud;
import com.nornerel.core.ui.DrawableLoader;

public class DialogManager extends BaseHud {
    public View bodyView;
    public View textLayout;
    public View inputLayout;
    public View listLayout;
    public View tabListRow;
    public View listView;
    public TextView captionView;
    public TextView textView;
    public CustomEditText inputView;
    /**
     * Header cells for kind 5, filled from the first message line. Columns past the fourth are
     * dropped.
     */
    public final TextView[] fieldViews = new TextView[4];
    public CustomRecyclerView listRecycler;
    public View positiveButton;
    public View negativeButton;
    public TextView positiveText;
    public TextView negativeText;
    public DialogListAdapter listAdapter;
    /**
     * Rows of the current list dialog. The list is rebuilt on each activation and handed to each
     * new listAdapter.
     */
    public final ArrayList listItems = new ArrayList();
    /**
     * Row reported with the answer. onActivated sets it to 0 for list kinds and to -1 otherwise.
     */
    public int selectedTab = -1;
    public String pendingText = "";
    public int[] fieldValues = {0, 0, 0, 0};
    /**
     * While true, sendResponse may send. Once it is false, further sends are ignored.
     */
    public boolean awaitingResponse = false;
    /**
     * Tints indexed by layoutVariant 0 to 8 in getTintList. The last entry is the same default
     * colour returned for out-of-range values.
     */
    public static final int[] dialogBgColors = {
        R.color.dialog_army_bg, R.color.dialog_fire_bg,
        R.color.dialog_gov_bg, R.color.dialog_police_bg,
        R.color.dialog_fbi_bg, R.color.dialog_medic_bg,
        R.color.dialog_cnn_bg, R.color.dialog_gang_bg,
        R.color.dialog_default_bg
    };
    /**
     * These are static, so the first constructor loads them and later instances share them.
     */
    public static Animation scaleAnimation = null;
    public static Animation buttonShowAnimation = null;
    public static Animation buttonHideAnimation = null;
    public static int dialogId = 0;
    public static int dialogKind = 0;
    /**
     * -1 selects the old dialog layout with no tint; 0 to 8 select the new layout and a colour
     * from dialogBgColors.
     */
    public static int layoutVariant = -1;
    public static String captionText = "";
    public static String messageText = "";
    public static String inputHint = "";
    public static String buttonLabel = "";

    public DialogManager(NvEventQueueActivity activity) {
        super(activity);
        // Only the first instance finds these null and loads the three animations.
        if (scaleAnimation == null) {
            scaleAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.scale);
            buttonShowAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.button_show_alpha);
            buttonHideAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.button_hide_alpha);
        }
    }

    public final void hideDialog() {
        if (isCreated()) {
            NvEventQueueActivity activity = this.activity;
            // The keyboard is closed only when some view holds focus, because its window token is
            // needed, for example after typing in the input field.
            if (activity.getCurrentFocus() != null) {
                ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
            hide();
            // Cleared after hiding, so a later tap on a button sends nothing.
            this.awaitingResponse = false;
        }
    }

    @Override
    public final void create() {
        // Layout and tint are chosen only once, so changing layoutVariant later does not rebuild a
        // dialog that already exists.
        if (isCreated()) {
            return;
        }
        int layoutId = layoutVariant != -1 ? R.layout.dialog : R.layout.dialog_old;
        this.rootView = (ViewGroup) ((LayoutInflater) NvEventQueueActivity.getInstance().getSystemService("layout_inflater")).inflate(layoutId, null);
        // The view is added as MATCH_PARENT, then set to WRAP_CONTENT and centred (17 is
        // Gravity.CENTER), so the dialog takes the size of its content.
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(this.rootView, -1, -1);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootView.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.height = -2;
        layoutParams.gravity = 17;
        this.rootView.setLayoutParams(layoutParams);
        this.bodyView = this.rootView.findViewById(R.id.dialog_body);
        this.textLayout = this.rootView.findViewById(R.id.dialog_text_layout);
        this.inputLayout = this.rootView.findViewById(R.id.dialog_input_layout);
        this.listLayout = this.rootView.findViewById(R.id.dialog_list_layout);
        this.tabListRow = this.rootView.findViewById(R.id.dialog_tablist_row);
        this.listView = this.rootView.findViewById(R.id.dialog_list);
        this.captionView = (TextView) this.rootView.findViewById(R.id.dialog_caption);
        this.textView = (TextView) this.rootView.findViewById(R.id.dialog_text);
        this.inputView = (CustomEditText) this.rootView.findViewById(R.id.dialog_input);
        this.fieldViews[0] = (TextView) this.rootView.findViewById(R.id.dialog_field1);
        this.fieldViews[1] = (TextView) this.rootView.findViewById(R.id.dialog_field2);
        this.fieldViews[2] = (TextView) this.rootView.findViewById(R.id.dialog_field3);
        this.fieldViews[3] = (TextView) this.rootView.findViewById(R.id.dialog_field4);
        this.listRecycler = (CustomRecyclerView) this.rootView.findViewById(R.id.dialog_list_recycler);
        this.positiveButton = this.rootView.findViewById(R.id.button_positive);
        this.negativeButton = this.rootView.findViewById(R.id.button_negative);
        this.positiveText = (TextView) this.rootView.findViewById(R.id.button_positive_text);
        this.negativeText = (TextView) this.rootView.findViewById(R.id.button_negative_text);
        // The old layout keeps its own colours; only the new layout is tinted.
        if (layoutVariant != -1) {
            this.rootView.setBackgroundTintList(getTintList(layoutVariant));
            this.inputLayout.setBackgroundTintList(getTintList(layoutVariant));
            this.positiveButton.setBackgroundTintList(getTintList(layoutVariant));
            this.negativeButton.setBackgroundTintList(getTintList(layoutVariant));
        }
        // The view stays GONE until it is shown elsewhere; onActivated fills it but never changes
        // this visibility.
        this.rootView.setVisibility(View.GONE);
    }

    /**
     * Fills the dialog the native side has set in the statics: kind 0 a message, 1 an input, 3 a
     * password, 2 a list, 4 a table and 5 a table whose first line is its header. A list's rows are
     * the message's lines, its columns tab-separated. buttonLabel is "positive\tnegative"; without
     * the second part only one button shows. From here the dialog waits for one answer.
     */
    @Override
    public final void onActivated() {
        captionView.setText(DrawableLoader.toDisplay(captionText));
        boolean list = dialogKind == 2 || dialogKind == 4 || dialogKind == 5;
        boolean input = dialogKind == 1 || dialogKind == 3;
        textLayout.setVisibility(list ? View.GONE : View.VISIBLE);
        textView.setText(DrawableLoader.toDisplay(messageText));
        inputLayout.setVisibility(input ? View.VISIBLE : View.GONE);
        inputView.setText("");
        inputView.setHint(inputHint);
        // 129 is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD, so kind 3 masks what is typed;
        // 1 is plain text.
        inputView.setInputType(dialogKind == 3 ? 129 : 1);
        listLayout.setVisibility(list ? View.VISIBLE : View.GONE);
        listItems.clear();
        // For example, messageText "A\tB\nC\tD" gives two rows, "A\tB" and "C\tD".
        if (list) listItems.addAll(java.util.Arrays.asList(messageText.split("\n")));
        tabListRow.setVisibility(dialogKind == 5 && !listItems.isEmpty() ? View.VISIBLE : View.GONE);
        if (dialogKind == 5 && !listItems.isEmpty()) {
            // The header is removed so it does not become a row. The -1 limit keeps empty columns,
            // so "Name\tLevel" fills fields 1 and 2 and blanks fields 3 and 4.
            String[] header = ((String) listItems.remove(0)).split("\t", -1);
            for (int i = 0; i < fieldViews.length; i++) fieldViews[i].setText(i < header.length ? header[i] : "");
        }
        // Starting at 0 means a list answered without a tap on any row still reports the first
        // row.
        selectedTab = list ? 0 : -1;
        listAdapter = new DialogListAdapter(this, listItems);
        listRecycler.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        listRecycler.setAdapter(listAdapter);
        // "OK\tCancel" shows both buttons. "OK" gives a single part, and "OK\t" gives an empty
        // second part; both hide the negative button.
        String[] buttons = buttonLabel.split("\t", -1);
        positiveText.setText(buttons[0]);
        negativeText.setText(buttons.length > 1 ? buttons[1] : "");
        negativeButton.setVisibility(buttons.length > 1 && !buttons[1].isEmpty() ? View.VISIBLE : View.GONE);
        // The listeners are replaced on each activation, so each tap answers the current dialog.
        positiveButton.setOnClickListener(v -> answer(1));
        negativeButton.setOnClickListener(v -> answer(0));
        awaitingResponse = true;
    }

    /** button 1 is the positive one, 0 the negative. */
    private void answer(int button) {
        // The response is sent before hiding, because hideDialog clears awaitingResponse and would
        // make sendResponse return without sending.
        sendResponse(button, selectedTab, inputView.getText().toString());
        hideDialog();
    }

    public native void OnDialogResponse(int id, int button, int listItem, byte[] input);

    public final void sendResponse(int button, int listItem, String input) {
        // This check means only one response is sent per activation.
        if (!this.awaitingResponse) {
            return;
        }
        try {
            // For dialog kinds 2, 4 and 5 a value of -1 is sent as 0
            if (listItem == -1) {
                if (dialogKind == 2 || dialogKind == 4 || dialogKind == 5) {
                    listItem = 0;
                }
            }
            // Line breaks are removed, so "ab\ncd" is sent as "abcd".
            input = input.replace("\n", "");
            this.OnDialogResponse(dialogId, button, listItem, input.getBytes("windows-1251"));
            // The flag is cleared only after a successful send, so if the encoding fails the
            // dialog still accepts an answer.
            this.awaitingResponse = false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final ColorStateList getTintList(int variant) {
        Context activity = this.activity;
        // For example, variant 3 gives dialog_police_bg, while -1 or 9 gives dialog_default_bg.
        if (variant < 0 || variant >= 9) {
            return activity.getResources().getColorStateList(R.color.dialog_default_bg);
        }
        return activity.getResources().getColorStateList(dialogBgColors[variant]);
    }
}
