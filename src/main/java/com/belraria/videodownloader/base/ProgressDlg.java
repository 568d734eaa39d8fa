package com.belraria.videodownloader.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * An indeterminate progress dialog, which can also run a task on a background thread and hand
 * its result to the main thread.
 */
public class ProgressDlg {
    public Context mCtx;
    public ProgressDialog mDlg;
    public DialogInterface.OnDismissListener mOnDismissListener;

    public ProgressDlg(Context ctx) {
        mCtx = ctx;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        if (mDlg != null) {
            mDlg.setOnDismissListener(listener);
        }
    }

    public void showDialog() {
        showDialog("");
    }

    /**
     * Shows the dialog with msg; nothing happens when the activity is finishing.
     */
    public void showDialog(String msg) {
        if (mCtx instanceof Activity && ((Activity) mCtx).isFinishing()) {
            return;
        }
        // The dialog is made once and reused; later calls only change the message.
        if (mDlg == null) {
            mDlg = new ProgressDialog(mCtx);
            mDlg.setIndeterminate(true);
            mDlg.setCanceledOnTouchOutside(false);
            mDlg.setOnDismissListener(mOnDismissListener);
        }
        mDlg.setMessage(msg);
        // Calling this while the dialog is showing only updates its message.
        if (!mDlg.isShowing()) {
            mDlg.show();
        }
    }

    public void showDialog(EventsInProgressDlg events) {
        showDialog(events, true);
    }

    /**
     * Runs events.doInBackground on a new thread, then events.onMainExecute with its result on
     * the main thread; with showProgress the dialog is shown meanwhile.
     */
    public void showDialog(final EventsInProgressDlg events, final boolean showProgress) {
        if (showProgress) {
            showDialog();
        }
        // Bound to the main looper, so onMainExecute runs on the UI thread whichever thread called
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // doInBackground is called with no params.
            final Object result = events.doInBackground();
            handler.post(() -> {
                // The dialog is closed before onMainExecute, so that callback may show it again.
                if (showProgress) {
                    closeProgressDlg();
                }
                events.onMainExecute(result);
            });
        }).start();
    }

    public void closeProgressDlg() {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
        }
    }

    public interface EventsInProgressDlg {
        Object doInBackground(String... params);

        void onMainExecute(Object result);
    }
}
