/*
 * Moves views vertically around one scrollable view: it asks the refresh library's decider whether
 * scrollTarget can scroll further, finds the scrollable view under a touch point, shifts header,
 * footer or content by a drag offset, and, as an animator listener, converts animated integers
 * into scroll steps. beginScroll must hand out the listener first, since it seeds lastOffset.
 */
package app.ui.scroll;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.simple.SimpleBoundaryDecider;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class HeaderFooterScrollHelper implements ValueAnimator.AnimatorUpdateListener {
    public View scrollView;
    /**
     * canScrollUp and canScrollDown query this view, not scrollView; it starts as scrollView.
     */
    public View scrollTarget;
    public View headerView;
    public View footerView;
    public View contentView;
    public int lastOffset = 0;
    public boolean downEnabled = true;
    public boolean upEnabled = true;
    public SimpleBoundaryDecider scrollChecker = new SimpleBoundaryDecider();

    public HeaderFooterScrollHelper(@NonNull View scrollView) {
        this.scrollView = scrollView;
        contentView = scrollView;
        scrollTarget = scrollView;
    }

    public boolean canScrollUp() {
        return upEnabled ? scrollChecker.canLoadMore(scrollTarget) : false;
    }

    public boolean canScrollDown() {
        return downEnabled ? scrollChecker.canRefresh(scrollTarget) : false;
    }

    public View findScrollTarget(View parent, PointF point, View scrollTarget) {
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            PointF offsetPoint = new PointF();
            for (int i = vg.getChildCount(); i > 0; ) {
                View child = vg.getChildAt(--i);
                if (SmartUtil.isTransformedTouchPointInView(vg, child, point.x, point.y, offsetPoint)) {
                    // A ViewPager is searched inside even though it counts as scrollable; any
                    // other scrollable child ends the search.
                    if (child instanceof ViewPager || !SmartUtil.isScrollableView(child)) {
                        // The point is shifted into the child's coordinates for the recursion and
                        // shifted back, so the caller sees it unchanged.
                        point.offset(offsetPoint.x, offsetPoint.y);
                        // When nothing deeper is scrollable under the point, this yields the
                        // original fallback target, not the child.
                        child = findScrollTarget(child, point, scrollTarget);
                        point.offset(-offsetPoint.x, -offsetPoint.y);
                    }
                    return child;
                }
            }
        }
        return scrollTarget;
    }

    public void translateHeaderFooter(int offset, int headerId, int footerId) {
        boolean flag = false;
        if (headerId != View.NO_ID) {
            final View header = contentView.findViewById(headerId);
            if (header != null) {
                if (offset <= 0) {
                    if (header.getTranslationY() > 0) {
                        header.setTranslationY(0);
                    }
                } else {
                    header.setTranslationY(offset);
                    flag = true;
                }
            }
        }
        if (footerId != View.NO_ID) {
            final View footer = contentView.findViewById(footerId);
            if (footer != null) {
                if (offset >= 0) {
                    if (footer.getTranslationY() < 0) {
                        footer.setTranslationY(0);
                    }
                } else {
                    footer.setTranslationY(offset);
                    flag = true;
                }
            }
        }
        // Header and footer are found inside contentView, so moving content too would shift them
        // twice; e.g. offset 30 with a header found gives header 30, content 0, headerView 30.
        if (flag == false) {
            contentView.setTranslationY(offset);
        } else {
            contentView.setTranslationY(0);
        }
        if (headerView != null) {
            headerView.setTranslationY(Math.max(0, offset));
        }
        if (footerView != null) {
            footerView.setTranslationY(Math.min(0, offset));
        }
    }

    /**
     * Negative velocity needs room to scroll down (canScrollVertically(1)) and positive velocity
     * needs room up; otherwise the result is null.
     */
    public ValueAnimator.AnimatorUpdateListener beginScroll(int velocity) {
        if (scrollView != null) {
            if (velocity == 0) {
                return null;
            }
            if ((velocity < 0 && scrollView.canScrollVertically(1))
                    || (velocity > 0 && scrollView.canScrollVertically(-1))) {
                lastOffset = velocity;
                return this;
            }
        }
        return null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs Integer values, e.g. from ValueAnimator.ofInt, and sits outside the try,
        // so other value types throw.
        final int val = (Integer) animation.getAnimatedValue();
        try {
            // Example: lastOffset -40, val -30 and scaleY 1 scroll 10 pixels; the int cast
            // truncates, so 1.5 becomes 1 and the remainder is not carried.
            float s = (val - lastOffset) * scrollView.getScaleY();
            if (scrollView instanceof AbsListView) {
                SmartUtil.scrollListBy((AbsListView) scrollView, (int) s);
            } else {
                scrollView.scrollBy(0, (int) s);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        lastOffset = val;
    }
}
