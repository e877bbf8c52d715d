/*
 * Applies one typeface to the text under the span, setting it on the text paint both when that
 * text is measured and when it is drawn.
 */
package com.dalrania.matrplauncher.views;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Sets the given typeface on the text it spans. */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    public CustomTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    /**
     * Setting the typeface while measuring too keeps widths and line wrapping in step with the
     * glyphs that get drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
