/*
 * Holds one stat row and its bar, which HudVarListener shows, hides and fills by slot index.
 */
package com.nornerel.core.ui.hud;

import android.view.View;
import android.widget.ProgressBar;

/** One of the HUD's stat bars: its row and its bar. */
public final class StatSlot {
    public View layout;
    public ProgressBar progressBar;

    public StatSlot(int which, int unused) {
    }
}
