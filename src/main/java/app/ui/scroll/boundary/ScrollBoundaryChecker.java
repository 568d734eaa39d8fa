package app.ui.scroll.boundary;

import android.view.View;

import com.scwang.smart.refresh.layout.simple.SimpleBoundaryDecider;

/**
 * Up means the content may be pulled up (load more), down that it may be pulled down (refresh).
 */
public class ScrollBoundaryChecker extends SimpleBoundaryDecider {
    public boolean canScrollUp(View content) {
        return canLoadMore(content);
    }

    public boolean canScrollDown(View content) {
        return canRefresh(content);
    }
}
