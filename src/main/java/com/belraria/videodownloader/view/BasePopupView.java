/*
 * Shows a popup as wide as the screen, pinned to the bottom of a parent view, with content
 * supplied by a subclass through getView. The host activity is dimmed while the popup is open.
 * showDialogView replaces any earlier popup, builds a fresh PopupWindow in mPopWindow and
 * registers a dismiss listener that sets the window alpha back to 1. The context given to the
 * constructor is cast to Activity, so it must be one.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belraria.videodownloader.R;

public abstract  class BasePopupView {
    public Context mCtx;
    public View    mView;
    public PopupWindow mPopWindow;

    public BasePopupView(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Does nothing while mPopWindow is null, so it may be called before the first show.
     */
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
     * Fades the whole activity window; FLAG_DIM_BEHIND is set while alpha is below 1 and cleared
     * only when f is exactly 1.0F.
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

    public void showDialogView(View parent) {
        // Delegates with a default background color string, which must be in a format
        // Color.parseColor accepts.
        showDialogView(parent,"#66000000");
    }

    public void showDialogView(View parent,String color) {
        // Dismissing the previous popup fires its dismiss listener, which restores the alpha
        // before the new popup dims the window again.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }

        Activity activity = null;
        if (mCtx == null) {
            return;
        } else {
            // Throws ClassCastException if the context is not an Activity.
            activity = (Activity)mCtx;

            if (activity.isFinishing())
                return;
        }

        // getView runs again on every show, so the content view is rebuilt each time.
        mView = getView();
        
        mPopWindow = new PopupWindow(mCtx);
        mPopWindow.setAnimationStyle(R.style.style_dialog_ani_from_bottom);
        mPopWindow.setContentView(mView);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        mPopWindow.setWidth(mCtx.getResources().getDisplayMetrics().widthPixels);

        // Checked again just before showing; if the activity is finishing, the popup is built but
        // never shown and no dimming is applied.
        if (activity.isFinishing()) {
            return;
        }
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Dims the activity to 0.3 alpha; the listener below restores 1.
        setBackgroundAlpha((Activity)mCtx, 0.3f);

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
