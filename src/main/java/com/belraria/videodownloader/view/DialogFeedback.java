/*
 * Shows a feedback dialog sized to 85% of the screen width, where cancel just closes it and submit
 * checks the text before acting. Valid text is logged as a Firebase event, the dialog closes with
 * a thank-you toast, and the text is then sent along with the app version on a background thread.
 * Empty input only shows an error toast and leaves the dialog open.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DataViewModel;

/**
 * Feedback dialog
 */
public class DialogFeedback extends BaseDialogView {

    public DialogFeedback(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_feedback, null);
    }

    @Override
    public void showDialogView() {
        super.showDialogView();
        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        // Example: on a 1080-pixel-wide screen the container becomes (int)(1080 * 0.85) = 918
        // pixels, and the cast drops any fraction.
        int width = (int) (mCtx.getResources().getDisplayMetrics().widthPixels * 0.85f);
        ll_container.getLayoutParams().width = width;

        final EditText et_content = mView.findViewById(R.id.et_content);

        // set cancel listener
        Button btn_cancel = mView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> mDlg.dismiss());

        // set submit listener
        Button btn_submit = mView.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(v -> {
            // Text this check treats as empty stops here, so nothing is logged or sent.
            if (Utility.isNullOrEmpty(et_content.getText().toString())) {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "feedback_no_text"));
                return;
            }

            // logEvent
            Bundle bundle = new Bundle();
            bundle.putString("content", et_content.getText().toString());

            FirebaseUtils.logEvent(mCtx, "LIST_RATING_FEEDBACK_SENT", bundle);

            // dismiss
            mDlg.dismiss();
            Utility.toastMakeSuccess(mCtx, StringUtils.getRsString(mCtx, "thanks_your_feedback"));
            thread_feedback(et_content.getText().toString());
        });
    }

    /**
     * Runs the feedback call off the calling thread, so the click handler returns without waiting
     * for it; the content is passed in as a final string the thread can read.
     */
    private void thread_feedback(final String szContent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataViewModel.sharedInstance().feedback(szContent, Utility.getAppVersion(mCtx));
            }

        }).start();
    }
}
