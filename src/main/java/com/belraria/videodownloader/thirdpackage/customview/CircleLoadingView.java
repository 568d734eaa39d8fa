package com.belraria.videodownloader.thirdpackage.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A circular loading spinner; the default ProgressBar style is an indeterminate circle.
 */
public class CircleLoadingView extends ProgressBar {

    /**
     * Only the XML constructor exists, so the view cannot be made in code from a Context alone.
     */
    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
