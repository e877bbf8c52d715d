/*
 * Draws with two paints kept from frame to frame: a full oval for the track, and a round-capped
 * arc whose shader is rebuilt from the two point colours on every draw. Each setter stores its
 * value and calls invalidate, so the next onDraw uses it. The stroke width follows the view's
 * size.
 */
package com.dalrania.matrplauncher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the track in the stroke colour and, from the top clockwise, an arc for value out of
 * endValue that shades from the start colour to the end colour.
 */
public class CircularProgressBar extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mPointStartColor = 0xFFFFFFFF;
    private int mPointEndColor = 0xFFFFFFFF;
    private int mValue = 0;
    private int mEndValue = 100;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(0x33FFFFFF);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPointStartColor(int color) {
        mPointStartColor = color;
        invalidate();
    }

    public void setPointEndColor(int color) {
        mPointEndColor = color;
        invalidate();
    }

    public void setStrokeColor(int color) {
        mTrackPaint.setColor(color);
        invalidate();
    }

    public void setEndValue(int endValue) {
        mEndValue = endValue;
        invalidate();
    }

    public void setValue(int value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mTrackPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        // The bounds are inset by half the stroke so the stroke stays inside the view: a 200×200
        // view gets a stroke of 20 and bounds from 10 to 190.
        mBounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        canvas.drawOval(mBounds, mTrackPaint);
        // A value of 30 with endValue 120 gives a 90° sweep. A value above endValue is clamped to
        // a full ring, and an endValue of 0 or less draws no arc rather than dividing by zero.
        float sweep = mEndValue > 0 ? 360f * Math.min(mValue, mEndValue) / mEndValue : 0;
        mArcPaint.setShader(new SweepGradient(mBounds.centerX(), mBounds.centerY(), mPointStartColor, mPointEndColor));
        canvas.save();
        // The arc and the gradient both start at three o'clock, so rotating by −90 moves both to
        // the top. The gradient spans the whole circle, so a 90° arc gets only a quarter of the
        // way towards the end colour.
        canvas.rotate(-90, mBounds.centerX(), mBounds.centerY());
        canvas.drawArc(mBounds, 0, sweep, false, mArcPaint);
        canvas.restore();
    }
}
