/*
 * Draws three concentric arcs in red, green and blue, each 120 degrees and rotated 120 degrees
 * from the last, so together they span a full turn. start spins the whole view around its centre
 * with a view animation; onDraw itself never changes between frames.
 */
package com.belraria.videodownloader.thirdpackage.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * A loading indicator of three nested arcs; start() spins it until the view is hidden or removed.
 */
public class WhorlView extends View {

    private static final int[] COLORS = {Color.parseColor("#F44336"), Color.parseColor("#4CAF50"), Color.parseColor("#5677FC")};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public WhorlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // Stroke of 3dp; the insets in onDraw are multiples of it.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        // One full turn per second about the view's centre, linear and repeating without end.
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        startAnimation(anim);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mPaint.getStrokeWidth();
        for (int i = 0; i < COLORS.length; i++) {
            // Each ring sits 2 strokes inside the previous one, leaving a one-stroke gap. At
            // density 2 the stroke is 6px, so the insets are 3, 15 and 27px.
            float inset = stroke / 2 + i * stroke * 2;
            mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            mPaint.setColor(COLORS[i]);
            canvas.drawArc(mRect, i * 120, 120, false, mPaint);
        }
    }
}
