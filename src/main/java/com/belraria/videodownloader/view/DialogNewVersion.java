/*
 * Shows an update prompt that outside taps cannot close. One button just dismisses it; the other
 * dismisses it and opens the Play Store listing for this app through ViewUtils.openMarket.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;

public class DialogNewVersion extends BaseDialogView {

    public DialogNewVersion(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_new_version, null);
    }

    @Override
    public void showDialogView() {
        super.showDialogView();
        if (mView == null)
            return;

        // Outside taps no longer close the dialog; the two buttons below dismiss it.
        getDlg().setCanceledOnTouchOutside(false);

        TextView iView = mView.findViewById(R.id.tv_no_thks);
        iView.setOnClickListener(v-> {
            dismiss();
        });

        iView = mView.findViewById(R.id.tv_update);
        iView.setOnClickListener(v-> {
            dismiss();

            // The listing address is built from the running app's own package name, so it follows
            // whatever application id the build uses.
            String iUrl = "https://play.google.com/store/apps/details?id=" + MyApplication.getContext().getPackageName();

            ViewUtils.openMarket(mCtx, iUrl);
        });
    }
}
