/*
 * Shows a popup whose content comes from getView, placed in one of two ways. By default it fills
 * the screen width at the bottom of the parent and dims the activity. After setShowAsDropdown it
 * wraps its content, drops below a stored anchor with offsets and does not dim. setShowAsDropdown
 * only writes public fields that showDialogView reads, so it must be called before showing, and
 * the mode persists for later shows. calculatePopWindowPos separately works out a screen position
 * above or below an anchor for a given content view.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract  class BasePopupView1 {
    public Context mCtx;
    public View    mView;
    public PopupWindow mPopWindow;
    /**
     * Set to true only by setShowAsDropdown; no code here sets it back to false.
     */
    public boolean        mIsDropdown = false;
    public View            mViewAnchor;
    public int nOffsetX = 0;
    public int nOffsetY = 0;

    public BasePopupView1(Context ctx) {
        this.mCtx = ctx;
    }

    public void dismiss(){
        if (null != mPopWindow) {
            mPopWindow.dismiss();
        }
    }

    public PopupWindow getDlg(){
        return mPopWindow;
    }

    public boolean isShowing(){
        if (null != mPopWindow) {
            return mPopWindow.isShowing();
        }else {
            return false;
        }
    }

    /**
     * Sets FLAG_DIM_BEHIND for any alpha other than exactly 1.0F and clears it only at 1.0F.
     */
    public void setBackgroundAlpha(Activity activity, float f) {
        WindowManager.LayoutParams lp = activity.getWindow()
            .getAttributes();
        lp.alpha = f;
        if (f == 1.0F) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(
            lp);
    }


    /** 计算出来的位置，y方向就在anchorView的上面和下面对齐显示，x方向与anchorView左边对齐
     */
    public int[] calculatePopWindowPos(View anchorView, View contentView) {
        // Holds the result as {x, y} in screen pixels.
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = mCtx.getResources().getDisplayMetrics().heightPixels;
        final int screenWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
        // 计算contentView的高宽
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            windowPos[0] = anchorLoc[0];
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[0] = anchorLoc[0];
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;
    }

    /**
     * 设置是否要在指定view下方显示，否则在屏幕底部显示
     */
    public void setShowAsDropdown(View anchorView, int offsetX, int offsetY) {
        // Only stores the anchor and offsets; they take effect on the next showDialogView.
        mViewAnchor = anchorView;
        mIsDropdown = true;
        nOffsetX = offsetX;
        nOffsetY = offsetY;
    }

    public void showDialogView(View parent) {
        showDialogView(parent,"#66000000");
    }

    public void showDialogView(View parent,String color) {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }

        Activity activity = null;
        if (mCtx == null) {
            return;
        } else {
            activity = (Activity)mCtx;

            if (activity.isFinishing())
                return;
        }

        mView = getView();
        
        mPopWindow = new PopupWindow(mCtx);
        // In this variant the popup is focusable.
        mPopWindow.setFocusable(true);
        mPopWindow.setContentView(mView);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // In dropdown mode the activity is not dimmed. The dismiss listener still sets alpha to 1,
        // which matches the undimmed state.
        if (mIsDropdown) {
            //注意这个宽度是 ViewGroup.LayoutParams.WRAP_CONTENT ，否则要计算
            mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Uses the anchor and offsets from setShowAsDropdown; the parent argument is ignored
            // in this branch.
            mPopWindow.showAsDropDown(mViewAnchor,nOffsetX,nOffsetY,Gravity.FILL_VERTICAL);
        } else {
            mPopWindow.setWidth(mCtx.getResources().getDisplayMetrics().widthPixels);
            // The parent view is only used in this bottom-of-screen branch.
            mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            setBackgroundAlpha((Activity)mCtx, 0.3f);
        }

        getDlg().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha((Activity) mCtx, 1f);
            }
        });
    }

    /**
     * 获取View
     */
    public abstract View getView();
}
