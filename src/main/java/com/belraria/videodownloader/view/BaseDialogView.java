package com.belraria.videodownloader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows getView() in a dialog without title or frame. mView and mDlg stay null when the activity
 * is finishing, and then nothing is shown.
 */
public abstract class BaseDialogView {
    public Context mCtx;
    public View mView;
    public Dialog mDlg;

    public BaseDialogView(Context ctx) {
        this.mCtx = ctx;
    }

    public abstract View getView();

    public void showDialogView() {
        // Returns before anything is built; mView and mDlg then keep their previous values, which
        // are null on the first call.
        if (mCtx instanceof Activity && ((Activity) mCtx).isFinishing()) {
            return;
        }
        // Each call builds a new view and dialog; an earlier dialog is not dismissed here.
        mView = getView();
        mDlg = new Dialog(mCtx);
        // Must come before setContentView, or the window feature request fails.
        mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlg.setContentView(mView);
        // A transparent frame lets the view's own background and shape show.
        mDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDlg.show();
    }

    public Dialog getDlg() {
        return mDlg;
    }

    public void dismiss() {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
        }
    }

    public boolean isShowing() {
        return mDlg != null && mDlg.isShowing();
    }

    /**
     * Lets the dialog fill the whole screen.
     */
    public void setMaxSize() {
        // Only has an effect after showDialogView has built the dialog.
        if (mDlg != null) {
            mDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
