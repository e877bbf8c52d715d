package you.thiago.autofittextview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import io.sentry.android.core.AndroidLogger;

import java.util.ArrayList;

import autofit.AutofitHelper;
import autofit.OnTextSizeChangeListener;
import autofit.Styleable;

/**
 * A subclass of <code>TextView</code> that resizes text to fit within the bounds of the View.
 */
public class AutofitTextView extends AppCompatTextView implements OnTextSizeChangeListener {

    /**
     * Stays null while the superclass constructor runs, which is why the overridden setters check
     * for null.
     */
    public AutofitHelper autofitHelper;

    public AutofitTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        AutofitHelper helper = new AutofitHelper(this);
        boolean sizeToFit = true;

        if (attrs != null) {
            final Context c = getContext();
            int minSize = (int) helper.minTextSize;
            float precision = helper.precision;
            // Defaults come from the new helper, so any attribute that is absent or unreadable
            // keeps the helper's own value.
            final TypedArray ta = c.obtainStyledAttributes(attrs, Styleable.attrs, 0, 0);

            // attribute indices: 0 minimum text size, 1 precision, 2 size to fit
            try {
                sizeToFit = ta.getBoolean(2, true);
                minSize = ta.getDimensionPixelSize(0, minSize);
                precision = ta.getFloat(1, precision);
            } catch (final Exception e) {
                // A failure on one read leaves that value and all later ones at their defaults.
                // Construction continues.
                AndroidLogger.error("AutoFitTextHelper", e.getMessage(), e);
            } finally {
                // Always released, even after a failed read.
                ta.recycle();
            }

            // getDimensionPixelSize already converted the value, so it is passed as pixels, not
            // sp.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
            // Refresh only on an actual change, so an unchanged precision costs no re-layout.
            if (helper.precision != precision) {
                helper.precision = precision;
                helper.refresh();
            }
        }

        helper.setSizeToFit(sizeToFit);
        if (helper.listeners == null) {
            helper.listeners = new ArrayList<>();
        }
        // This view receives the helper's text size change callbacks.
        helper.listeners.add(this);
        // Assigned last, so setters called during construction skip the helper.
        autofitHelper = helper;
    }

    public AutofitHelper getAutofitHelper() {
        return autofitHelper;
    }

    /**
     * @return The current maximum size of the text in pixels.
     */
    public float getMaxTextSize() {
        return autofitHelper.maxTextSize;
    }

    /**
     * @return The current minimum size of the text in pixels.
     */
    public float getMinTextSize() {
        return autofitHelper.minTextSize;
    }

    /**
     * @return The precision used when resizing text.
     */
    public float getPrecision() {
        return autofitHelper.precision;
    }

    @Override
    public void setLines(final int lines) {
        super.setLines(lines);

        AutofitHelper helper = autofitHelper;
        // Skip when nothing changed, to avoid a needless refresh.
        if (helper != null && helper.maxLines != lines) {
            helper.maxLines = lines;
            helper.refresh();
        }
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);

        AutofitHelper helper = autofitHelper;
        if (helper != null && helper.maxLines != maxLines) {
            helper.maxLines = maxLines;
            helper.refresh();
        }
    }

    /**
     * Sets the maximum text size to the given value, interpreted as "scaled pixel" units.
     * This size is adjusted based on the current density and user font size preference.
     *
     * @param size The scaled pixel size.
     */
    public void setMaxTextSize(final float size) {
        AutofitHelper helper = autofitHelper;
        // Falls back to system metrics when the view has no context.
        Context context = helper.textView.getContext();
        Resources system = Resources.getSystem();
        // Converts sp to px with density and font scale; 20sp at scaled density 2 gives 40px.
        float maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                (context != null ? context.getResources() : system).getDisplayMetrics());
        if (maxTextSize != helper.maxTextSize) {
            helper.maxTextSize = maxTextSize;
            helper.refresh();
        }
    }

    /**
     * Sets the lower text size limit, interpreted as "scaled pixel" units.
     *
     * @param minTextSize The minimum size to use for autofitting.
     */
    public void setMinTextSize(final int minTextSize) {
        autofitHelper.setMinTextSize(
                TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    /**
     * Sets the precision used when resizing text to fit bounds.
     *
     * @param precision The new precision.
     */
    public void setPrecision(final float precision) {
        AutofitHelper helper = autofitHelper;
        if (helper.precision != precision) {
            helper.precision = precision;
            helper.refresh();
        }
    }

    /**
     * Sets whether text should be resized to fit.
     *
     * @param sizeToFit true if size should be applied, false otherwise
     */
    public void setSizeToFit(final boolean sizeToFit) {
        autofitHelper.setSizeToFit(sizeToFit);
    }

    /**
     * Records the requested text size in pixels unless the helper is itself updating it.
     */
    @Override
    public final void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);

        AutofitHelper helper = autofitHelper;
        // Sizes the helper applies itself while fitting are ignored, so only externally requested
        // sizes replace the recorded base size.
        if (helper != null && !helper.updating) {
            Context context = helper.textView.getContext();
            Resources system = Resources.getSystem();
            // Converts to pixels in the given unit; for example, 14sp at scaled density 3 gives
            // 42px.
            float textSize = TypedValue.applyDimension(unit, size,
                    (context != null ? context.getResources() : system).getDisplayMetrics());
            if (helper.textSize != textSize) {
                helper.textSize = textSize;
            }
        }
    }
}
