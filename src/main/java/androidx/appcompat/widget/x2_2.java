package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.nornerel.core.ui.audiosystem.AudioSelectManager;

/** The in-game screens' text watchers (the app's own class, not the library's). Case 2: the audio search filters its list. */
public final class x2_2 implements TextWatcher {
    private final Object owner;
    private final int which;

    public x2_2(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (which == 2) ((AudioSelectManager) owner).filter(s.toString());
    }
}
