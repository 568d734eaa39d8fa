/*
 * Adds a fixed gap to the left, right and bottom of every RecyclerView item, plus a separate top
 * gap that only the item at layout position 0 receives.
 */
package com.belraria.videodownloader.itemspace;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int nSpace             = 0;
    public int nTopSpace          = 0;

    /**
     * The one-argument form uses the same value for the top gap.
     */
    public SpaceItemDecoration(int space) {
        this.nSpace     = space;
        this.nTopSpace  = this.nSpace;
    }

    public SpaceItemDecoration(int space, int topSpace) {
        this.nSpace     = space;
        this.nTopSpace  = topSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = nSpace;
        outRect.right = nSpace;
        outRect.bottom = nSpace;
        // Other items keep the top of 0 that RecyclerView sets before calling this method.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = nTopSpace;
        }
    }
}
