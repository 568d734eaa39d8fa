package com.belraria.videodownloader.thirdpackage.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the preview screens; the callers only load images into it.
 */
public class PhotoView extends ImageView {

    /**
     * Behaves as a plain ImageView; this class adds no zoom handling.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
