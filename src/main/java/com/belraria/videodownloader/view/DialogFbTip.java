/*
 * Shows a popup built from the dialog_view_fb_tip layout whose login text, when tapped, closes the
 * popup and then opens FbLoginWebActivity through its navThis helper with the popup's context.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.FbLoginWebActivity;

public class DialogFbTip extends BasePopupView {

    public DialogFbTip(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_fb_tip, null);
    }

    @Override
    public void showDialogView(View contentView) {
        super.showDialogView(contentView);
        TextView tv_login = mView.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(v -> {
            // The popup is closed before the login screen opens, so it is not left showing behind
            // it.
            dismiss();
            FbLoginWebActivity.navThis(mCtx);
        });
    }
}
