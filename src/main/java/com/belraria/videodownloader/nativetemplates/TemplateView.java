/*
 * Inflates gnt_template_view into itself when constructed and keeps the media view found in that
 * layout. setStyles sets the frame's background from a NativeTemplateStyle, and setNativeAd makes
 * the media view visible.
 */
package com.belraria.videodownloader.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belraria.videodownloader.R;

/**
 * The native-ad frame: a MediaView (R.id.media_view) that shows the ad it is given.
 */
public class TemplateView extends FrameLayout {

    private final MediaView mediaView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnt_template_view, this);
        mediaView = findViewById(R.id.media_view);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // If the Builder never set a colour, the drawable is null and the frame's background is
        // removed.
        setBackground(styles.mainBackgroundColor);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        mediaView.setVisibility(VISIBLE);
    }
}
