/*
 * Clips the layout to a rounded-rectangle outline with a 10dp radius, for example 30px at density
 * 3.
 */
package com.belraria.videodownloader.thirdpackage.rclayout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background and children are clipped to round corners (10dp).
 */
public class RCRelativeLayout extends RelativeLayout {

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 10 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the current size each time it is requested, so the
                // corners follow resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this, the outline would only shape the shadow; with it, children are clipped
        // too.
        setClipToOutline(true);
    }
}
