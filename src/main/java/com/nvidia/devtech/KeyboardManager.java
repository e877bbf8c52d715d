/*
 * Builds a one-line EditText at the bottom of the front UI layout, raises the soft keyboard for
 * it, and removes both when done, so only one such line exists at a time. send and hideKeyboard
 * share the listener field and clear it before calling out, so each listener is called once,
 * either with the text or with null. The three flags and the alpha are only stored here for other
 * code to read.
 */
package com.nvidia.devtech;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The game's text input: an input line over the game with the system keyboard. When the player
 * sends the line, the listener gets its text; when the keyboard is closed without sending, null.
 */
public class KeyboardManager {
    public interface Listener {
        void onKeyboardResult(String text);
    }

    private final NvEventQueueActivity activity;
    private boolean systemKeyboard = true;
    private boolean oldKeyboard = false;
    /** How see-through the keyboard is, 0 to 20 (in steps of 5 %). */
    private int keyboardAlpha = 0;
    private EditText input;
    private Listener listener;

    public KeyboardManager(NvEventQueueActivity activity) {
        this.activity = activity;
    }

    public boolean isSystemKeyboardEnabled() {
        return systemKeyboard;
    }

    public void setSystemKeyboardEnabled(boolean enabled) {
        systemKeyboard = enabled;
    }

    public boolean isOldKeyboardEnabled() {
        return oldKeyboard;
    }

    public void setOldKeyboardEnabled(boolean enabled) {
        oldKeyboard = enabled;
    }

    public int getKeyboardAlpha() {
        return keyboardAlpha;
    }

    public void setKeyboardAlpha(int alpha) {
        keyboardAlpha = alpha;
    }

    /**
     * Returns true from showKeyboard until send or hideKeyboard runs.
     */
    public boolean isKeyboardShown() {
        return input != null;
    }

    public void showKeyboard(Object target, boolean a, boolean b, boolean c, boolean d, boolean e, Listener listener, String initialText) {
        // Any line already open is closed first, so its listener gets null before the new listener
        // is stored.
        hideKeyboard();
        this.listener = listener;
        input = new EditText(activity);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        input.setBackgroundColor(0xCC1E1A2E);
        input.setTextColor(0xFFFFFFFF);
        if (initialText != null) input.setText(initialText);
        // Any editor action, not only IME_ACTION_SEND, sends the current text.
        input.setOnEditorActionListener((v, actionId, event) -> {
            send(v.getText().toString());
            return true;
        });
        // The line matches the parent's width, wraps its height and is pinned to the bottom edge.
        activity.getFrontUILayout().addView(input, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        input.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, 0);
    }

    /** The line as the player sends it. */
    public void send(String text) {
        Listener sendTo = listener;
        // Clearing the listener before hideKeyboard stops it from also getting null, so a send
        // reports only the text.
        listener = null;
        hideKeyboard();
        if (sendTo != null) sendTo.onKeyboardResult(text);
    }

    public void hideKeyboard() {
        if (input == null) return;
        View closing = input;
        // input is cleared before the view is removed, so isKeyboardShown is already false during
        // removal and a second call returns early.
        input = null;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(closing.getWindowToken(), 0);
        activity.getFrontUILayout().removeView(closing);
        Listener closed = listener;
        // The listener is cleared before it is called, so a listener that opens a new line from
        // its callback keeps that new line and its listener.
        listener = null;
        if (closed != null) closed.onKeyboardResult(null);
    }
}
