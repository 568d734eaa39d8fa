/*
 * Shows the dialog explaining why an Instagram login is needed. showDialogView logs display events
 * keyed by the kind of URL, shows the base dialog with cancelling disabled, and sizes its
 * container to 85% of screen width. It then wires two controls. Close may show an already loaded
 * interstitial ad to non-VIP users. Login opens the Instagram login web page and waits for a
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
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.Utility;

public class DialogWhyLoginIns extends BaseDialogView {

    public DialogWhyLoginIns(Context c) {
        super(c);
    }

    @Override
    public View getView() {
        // Without a context no layout is inflated, and the base class receives a null view.
        if ( mCtx == null )
            return null;
        View view = LayoutInflater.from(mCtx).inflate(R.layout.dialog_why_login_ins,null);
        return view;
    }

    public void showDialogView(String url) {
        FirebaseUtils.logEvent(mCtx, "HOME_WHYNEEDLOGINDLG_DISPLAY");
        FirebaseUtils.logEvent(mCtx, "NEWHOME_WHYNEEDLOGINDLG_DISPLAY");
            // Reel URLs are checked before story URLs, so a URL matching both is logged as a reel.
            if ( Utility.isReelUrl(url) )
                FirebaseUtils.logEvent(mCtx, "NEWHOME_WHYNEEDLOGINDLG_DISPLAY_REEL");
            else if (Utility.isStoriesUrl(url))
                FirebaseUtils.logEvent(mCtx, "NEWHOME_WHYNEEDLOGINDLG_DISPLAY_STORY");
            else
                FirebaseUtils.logEvent(mCtx, "NEWHOME_WHYNEEDLOGINDLG_DISPLAY_OTHERS");

        super.showDialogView();
        // A null dialog means the base class could not show one, so no controls are wired.
        if ( mDlg == null )
            return;
        mDlg.setCancelable(false);
        mDlg.setCanceledOnTouchOutside(false);

        RCRelativeLayout rl_container = (RCRelativeLayout)mView.findViewById(R.id.ll_container);
        ViewGroup.LayoutParams params = rl_container.getLayoutParams();
        DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
        // On a 1080-pixel-wide screen the container becomes 918 pixels. The cast needs the
        // container's parent to be a LinearLayout.
        float width = dm.widthPixels * 0.85f;
        ((LinearLayout.LayoutParams) params).width = (int)width;

        ImageView img_close = (ImageView)mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then shows an interstitial only for non-VIP users and only if
                // one is already loaded. No ad load is requested here.
                dismiss();

                if ( GlobalSetting.isVip == false ) {
                    if ( GoogleAdsUtils.getInstance().isInterstitialAdLoaded() ) {
                        FirebaseUtils.logEvent(mCtx, "ADS_FULLSCREEN_DISPLAY_CLOSEWHYDLG");
                        GoogleAdsUtils.getInstance().showAds();
                    }
                }
            }
        });
        Button btn_login = (Button)mView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "HOME_WHYNEEDLOGINDLG_LOGIN");
                // The login activity starts for a result with request code 256, so the host
                // Activity's onActivityResult receives the outcome; mCtx must be an Activity.
                dismiss();
                Intent intent = new Intent(mCtx, InsLoginWebActivity.class);
                intent.putExtra("url", "https://www.instagram.com/accounts/login/");
                ((Activity)mCtx).startActivityForResult(intent,
                        256);
            }
        });
    }

}
