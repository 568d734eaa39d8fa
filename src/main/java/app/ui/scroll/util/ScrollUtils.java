package app.ui.scroll.util;

import android.graphics.PointF;
import android.view.View;
import android.widget.AbsListView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public class ScrollUtils {
    public static boolean isPointInChild(View parent, View child, float x, float y, PointF outOffset) {
        return SmartUtil.isTransformedTouchPointInView(parent, child, x, y, outOffset);
    }

    public static boolean isScrollableView(View view) {
        return SmartUtil.isScrollableView(view);
    }

    public static void scrollListBy(AbsListView list, int y) {
        SmartUtil.scrollListBy(list, y);
    }
}
