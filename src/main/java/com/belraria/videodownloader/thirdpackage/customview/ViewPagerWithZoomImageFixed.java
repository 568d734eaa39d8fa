package com.belraria.videodownloader.thirdpackage.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for pinch-zoom pages: multi-touch on a zoomed child can make ViewPager throw
 * IllegalArgumentException ("pointerIndex out of range"); the event is then dropped.
 */
public class ViewPagerWithZoomImageFixed extends ViewPager {

    public ViewPagerWithZoomImageFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepted, so the child keeps the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event is reported as unhandled instead of crashing the app.
            return false;
        }
    }
}
