/*
 * Draws an image span so its vertical middle lines up with the middle of the surrounding text
 * line. The default ImageSpan placement is replaced by a single draw override.
 */
package com.belraria.videodownloader.thirdpackage.customview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * imageSpan在textView中默认底部对齐,自定义一个span 使imageSpan文字居中对齐
 *
 */
public class CenterAlignImageSpan extends ImageSpan {
    public CenterAlignImageSpan(Bitmap image) {
        super(image);
    }

    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        //获取文本中心线的坐标即 y
        int transY = ((fontMetricsInt.descent + y + y + fontMetricsInt.ascent) / 2) - (drawable.getBounds().bottom / 2);
        // The midpoint of ascent and descent relative to baseline y is the text centre, and half
        // the bounds bottom is subtracted. For example, ascent -20, descent 5, y 100 and bottom 24
        // give (5+200-20)/2 - 12 = 80. Save and restore keep the translation from shifting
        // anything drawn later.
        canvas.save();
        //移动画布并绘制
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();

    }
}
