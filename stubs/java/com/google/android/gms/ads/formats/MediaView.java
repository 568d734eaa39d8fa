// Stand-in for Google Mobile Ads 19.x (not served here): the native ad's media view, which shows nothing.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the SDK scales the ad image by it.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
