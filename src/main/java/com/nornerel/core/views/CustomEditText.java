/*
 * Reports every gain of focus as the keyboard opening, whether or not a soft keyboard actually
 * appears, and does not report losing focus.
 */
package com.nornerel.core.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An input field that tells its listener when the player starts typing in it. */
public class CustomEditText extends AppCompatEditText {
    public interface OnKeyboardOpenListener {
        void onKeyboardOpen();
    }

    private OnKeyboardOpenListener keyboardOpenListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardOpenListener(OnKeyboardOpenListener listener) {
        keyboardOpenListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Super runs first, so the view's own focus handling finishes before the listener reacts;
        // when no listener is set, nothing more happens.
        if (focused && keyboardOpenListener != null) keyboardOpenListener.onKeyboardOpen();
    }
}
