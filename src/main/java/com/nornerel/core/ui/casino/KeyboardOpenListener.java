/*
 * Handles both stake fields the same way. The field selected is the one given at construction, not
 * whichever view opened the keyboard.
 */
package com.nornerel.core.ui.casino;

import com.nornerel.core.views.CustomEditText;

/** A casino stake field being typed in (case 27 the apple ladder's, 28 the roulette's): its text is selected to be typed over. */
public final class KeyboardOpenListener implements CustomEditText.OnKeyboardOpenListener {
    private final CustomEditText field;
    private final int which;

    public KeyboardOpenListener(CustomEditText field, int which) {
        this.field = field;
        this.which = which;
    }

    @Override
    public void onKeyboardOpen() {
        field.selectAll();
    }
}
