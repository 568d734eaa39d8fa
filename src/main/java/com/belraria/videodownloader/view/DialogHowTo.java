/*
 * Shows a help dialog sized to 90% of the screen. Its button closes the dialog and then calls
 * ViewUtils.openIns, and its close icon only dismisses it.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belraria.videodownloader.R;

public class DialogHowTo extends BaseDialogView{

    public DialogHowTo(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_how_to,null);
    }

    @Override
    public void showDialogView(){
        // The base display runs first because every lookup below reads mView after it.
        super.showDialogView();

        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ll_container.getLayoutParams();
        // Each side is 90% of the display and the cast drops the fraction, so a 1080x2400 screen
        // gives 972x2160 pixels.
        params.width = (int)(mCtx.getResources().getDisplayMetrics().widthPixels*0.9);
        params.height = (int)(mCtx.getResources().getDisplayMetrics().heightPixels*0.9);
        ll_container.setLayoutParams(params);
        Button btn_open_ins = mView.findViewById(R.id.btn_open_ins);
        btn_open_ins.setOnClickListener(view -> {
            dismiss();
            ViewUtils.openIns(mCtx);
        });

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(view -> {
            dismiss();
        });

    }
}
