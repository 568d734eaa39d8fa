/*
 * Shows a copied-to-clipboard tip as a full-width strip, 46dp tall, near the top of the screen
 * with a slide-in from the top. It does this by changing the window attributes of the dialog that
 * the inherited showDialogView creates.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.Utility;

public class DialogCopiedTip extends BaseDialogView {
    public DialogCopiedTip(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
       View view = LayoutInflater.from(mCtx).inflate(R.layout.view_copyed_to_clipboard,null);
       return view;
    }

    @Override
    public void showDialogView() {
        super.showDialogView();
        // Leaves without changing the layout when the inherited show created no dialog.
        if (getDlg() == null)
            return;
        WindowManager.LayoutParams params = getDlg().getWindow().getAttributes();
        params.width = mCtx.getResources().getDisplayMetrics().widthPixels;
        params.gravity = Gravity.TOP;
        params.height = Utility.dip2px(mCtx,46);
        params.x = 0;
        int statusBarHeight = Utility.getStatusBarHeight();
        // With TOP gravity, y moves the strip down by its own 46dp height plus the status bar
        // height.
        params.y = Utility.dip2px(mCtx,46) + statusBarHeight;
        params.windowAnimations = R.style.style_ani_from_top;
        getDlg().getWindow().setAttributes(params);
    }
}
