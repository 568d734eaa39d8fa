/*
 * Draws a grey full ring, then a pink arc for the value set by setValue, which is read as a
 * percentage. Each setValue call redraws the view.
 */
package com.belraria.videodownloader.thirdpackage.customview.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a percentage (0..100): a grey full circle with a pink arc from the top,
 * clockwise.
 */
public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mValue;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A half-stroke inset keeps the whole stroke inside the view's bounds.
        float inset = mPaint.getStrokeWidth() / 2f;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 0f, 360f, false, mPaint);
        mPaint.setColor(Color.parseColor("#FF4081"));
        // The sweep is value / 100 of a full turn, starting at 12 o'clock; for example, 25 gives
        // 90 degrees, ending at 3 o'clock.
        canvas.drawArc(mRect, -90f, 360f * mValue / 100f, false, mPaint);
    }
}
