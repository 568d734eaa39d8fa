package app.ui.scroll.content;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;

public interface ScrollContent {
    boolean canScrollUp();

    boolean canScrollDown();

    View findScrollTarget(View parent, PointF point, View scrollTarget);

    void translateHeaderFooter(int offset, int headerId, int footerId);

    ValueAnimator.AnimatorUpdateListener beginScroll(int velocity);
}
