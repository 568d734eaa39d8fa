/*
 * Shows an anchored popup telling the user a login is needed, and records in SpUtils that it was
 * shown. It logs a display event named by package variant, then wires the login text, the optional
 * "why" link, the optional login row and the close icon. Login closes this popup and opens
 * DialogLoginIns over the activity's decor view. Closing shows a loaded interstitial ad to non-VIP
 * users.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;

import java.util.Locale;

public class DialogLoginInsTip extends BasePopupView{


    public DialogLoginInsTip(Context mCtx) {
        super(mCtx);
    }



    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_loginins_tip,null);
    }

    /**
     * 登陆提示框
     * @param anchorView
     */
    @Override
    public void showDialogView(View anchorView){
        // Marked before the view is built, so it counts as shown even if mView comes back null.
        SpUtils.setHasShowedLoginDialog();
        if (PackageConfigUtils.isPackage3()) {
            FirebaseUtils.logEvent(mCtx, "NEWHOME_NEEDLOGDLG_DISPLAY");
        } else {
            FirebaseUtils.logEvent(mCtx, "HOME_NEEDLOGINDLG_DISPLAY");
        }

        // The dim color is black with alpha 0x33, about 20% opaque.
        super.showDialogView(anchorView,"#33000000");
        if (mView == null){
            return;
        }

        // Package 2 makes the container full screen height and 90% of the width, e.g. 972 pixels
        // on a 1080-wide screen.
        if (PackageConfigUtils.isPackage2()) {
            LinearLayout ll_container = mView.findViewById(R.id.ll_container);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ll_container.getLayoutParams();

            params.height =  mCtx.getResources().getDisplayMetrics().heightPixels;
            params.width = (int)(mCtx.getResources().getDisplayMetrics().widthPixels*0.9);
        }

        //登陆
        TextView tv_login = mView.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(view -> {
            if (PackageConfigUtils.isPackage3()) {
                FirebaseUtils.logEvent(mCtx, "NEWHOME_NEEDLOGDLG_LOGIN");
            } else {
                FirebaseUtils.logEvent(mCtx, "HOME_NEEDLOGINDLG_LOGIN");
            }

            dismiss();
            // mCtx must be an Activity for this cast; the empty callback leaves success handling
            // to DialogLoginIns itself.
            ViewUtils.showPopupInsLogin(mCtx,((Activity)mCtx).getWindow().getDecorView(), false, new DialogLoginIns.IOnLoginSuccessCallback() {
                @Override
                public void onLoginSuccess(Intent intent) {
                }
            });
        });

        //why starts
        TextView tv_why_need = mView.findViewById(R.id.tv_why_need);
        // This view and the ones below are looked up with null checks because some layouts lack
        // them; tv_login is used without one.
        if (tv_why_need != null) {
            tv_why_need.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            tv_why_need.setOnClickListener(view -> {
                FirebaseUtils.logEvent(mCtx,"NEWHOME_NEEDLOGDLG_WHY_TAP");
                new DialogWhyLoginIns1(mCtx).showDialogView("");
            });
        }

        //Log in with ins
        LinearLayout ll_log_in = mView.findViewById(R.id.ll_log_in);
        if (ll_log_in != null) {
            ll_log_in.setOnClickListener(view -> {
                // The row reuses the login text's handler, so it logs the same event and opens the
                // same login.
                tv_login.performClick();
            });
        }

        //隐藏ins logo
        ImageView img_ins = mView.findViewById(R.id.img_ins);
        // Compares the language code, so "en" or "zh" hides the logo and any other language keeps
        // it.
        String szLanguage = Locale.getDefault().getLanguage();
        if (szLanguage.contains("zh") || szLanguage.contains("en")) {
            if (img_ins != null) img_ins.setVisibility(View.GONE);
        }

        TextView tv_tips_3 = mView.findViewById(R.id.tv_tips_3);

        ImageView img_close = mView.findViewById(R.id.img_close);
        if (img_close != null) {
            img_close.setOnClickListener(view -> {
                dismiss();

                //If there is an interstitial ad,display it.
                if (!GlobalSetting.isVip){
                    if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
                        FirebaseUtils.logEvent(mCtx, "ADS_FULLSCREEN_DISPLAY_CLOSELOGINDLG");
                        GoogleAdsUtils.getInstance().showAds();
                    }
                }
            });
        }

        // Reached only when the view was built, unlike the flag set at the top.
        SpUtils.setNeedLoginDlgHasShowed();
    }
}
