/*
 * Shows a simpler dialog explaining the Instagram login. It logs one display event and shows the
 * base dialog without back-press or outside-touch cancelling. It sizes the container to 85% of
 * screen width, then wires a close image and a login button that opens the login web page for a
 * result.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.thirdpackage.rclayout.RCRelativeLayout;
import com.belraria.videodownloader.utils.FirebaseUtils;

public class DialogWhyLoginIns1 extends BaseDialogView {

    public DialogWhyLoginIns1(Context c) {
        super(c);
    }

    @Override
    public View getView() {
        // Without a context no layout is inflated, and the base class gets a null view.
        if ( mCtx == null )
            return null;
        View view = LayoutInflater.from(mCtx).inflate(R.layout.dialog_why_login_ins_1,null);
        return view;
    }

    public void showDialogView(String url) {
        FirebaseUtils.logEvent(mCtx, "HOME_WHYNEEDLOGINDLG_DISPLAY");
        super.showDialogView();
        // Stops when the base class produced no dialog, leaving the controls unwired.
        if ( mDlg == null )
            return;
        mDlg.setCancelable(false);
        mDlg.setCanceledOnTouchOutside(false);

        RCRelativeLayout rl_container = (RCRelativeLayout)mView.findViewById(R.id.ll_container);
        ViewGroup.LayoutParams params = rl_container.getLayoutParams();
        DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
        // On a 720-pixel-wide screen this gives 612 pixels. The cast assumes the container sits in
        // a LinearLayout.
        float width = dm.widthPixels * 0.85f;
        ((LinearLayout.LayoutParams) params).width = (int)width;

        ImageView img_close = (ImageView)mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button btn_login = (Button)mView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "HOME_WHYNEEDLOGINDLG_LOGIN");

                dismiss();
                // Request code 256 routes the login result to the host Activity's
                // onActivityResult, so mCtx must be an Activity.
                Intent intent = new Intent(mCtx, InsLoginWebActivity.class);
                intent.putExtra("url", "https://www.instagram.com/accounts/login/");
                ((Activity)mCtx).startActivityForResult(intent,
                        256);
            }
        });
    }

}
