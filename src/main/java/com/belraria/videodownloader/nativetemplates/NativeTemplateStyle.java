/*
 * Holds the background drawable that TemplateView.setStyles applies. The Builder fills one
 * instance and build returns that same instance, so setter calls after build still change a style
 * already handed out.
 */
package com.belraria.videodownloader.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * Styling for a TemplateView, made with the Builder.
 */
public class NativeTemplateStyle {

    ColorDrawable mainBackgroundColor;

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
