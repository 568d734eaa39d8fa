/*
 * Wires the side-menu items inside an existing view. Each tap logs where needed and reports a
 * MENU_TYPE to the caller's IMenuItemOnClickedCallback, and some items also open a page, dialog or
 * share sheet themselves. init must run before refreshStorePath and refreshMenuItemStatus, because
 * it looks up the views they update. Holding the privacy-policy item for 3 seconds flips the
 * stored rate-us UI between 1 and 2 and opens the rate dialog. The press flags and handler at the
 * end track that hold.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.SettingActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.thirdpackage.share2.Share2;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;

public class MenuView {

    /**
     * MENU_TYPE_NONE is sent by items that carry out their own action here.
     */
    public enum MENU_TYPE {
        MENU_TYPE_NONE,
        MT_TYPE_SELECT_DIR,
        MT_HOW_TO_USE,
        MT_SWITCH_FB,
        MT_SWITCH_INS,
        MT_REMOVE_ADS,
        MT_EXIT_INS,
    }

    public interface IMenuItemOnClickedCallback {
        void onItemClicked(MENU_TYPE menuType);
        void onChangedDownloader();
    }

    public Context mCtx;
    public View mView;
    public LinearLayout ll_exit_ins;
    public View view_exit_ins_line;
    public Dialog mDlg;
    public TextView tv_store_path;

    public MenuView(Context ctx, View v) {
        mCtx = ctx;
        mView = v;
    }

    public void init(IMenuItemOnClickedCallback onClickedCallback) {
        LinearLayout ll_privacy_policy = (LinearLayout)mView.findViewById(R.id.ll_privacy_policy);
        ll_privacy_policy.setOnClickListener(view ->{
            // A click that follows a 3-second hold is ignored, so the hold opens only the rate
            // dialog and not the privacy page.
            if ( bIsLongPressed )
                return;
            onClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
            WebActivity.navThis(mCtx, "https://docs.example/privacy-policy.html",
                    StringUtils.getRsString(mCtx, "menu_privacy_policy"));
        });
        ll_privacy_policy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN resets both flags and schedules the hold check. ACTION_UP and
                // ACTION_CANCEL clear bIsPressedDown and drop the pending check.
                if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    bIsPressedDown = true;
                    bIsLongPressed = false;
                    mPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 3 seconds after ACTION_DOWN, and the flag tells whether the
                            // finger is still down. Rate UI 1 becomes 2 and 2 becomes 1; any other
                            // stored value is written back unchanged.
                            if ( bIsPressedDown ) {
                                bIsLongPressed = true;
                                onClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                                int rateUi = SpUtils.getRateUsUI();
                                if ( rateUi == 1 )
                                    rateUi = 2;
                                else if ( rateUi == 2 )
                                    rateUi = 1;
                                SpUtils.setRateUsUI(rateUi);
                                new DialogRateUs(mCtx).showDialogView();
                            }
                        }
                    }, 3000);
                }
                else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    bIsPressedDown = false;
                    mPressHandler.removeCallbacksAndMessages(null);
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires on release and must check bIsLongPressed.
                return false;
            }
        });

        LinearLayout ll_fb = (LinearLayout)mView.findViewById(R.id.ll_download_for_fb);
        ll_fb.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "MENU_FBDOWNLOADER_TAP");
            onClickedCallback.onItemClicked(MENU_TYPE.MT_SWITCH_FB);
        });

        LinearLayout ll_ins = (LinearLayout) mView.findViewById(R.id.ll_download_for_ins);
        ll_ins.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "MENU_INSDOWNLOADER_TAP");

            onClickedCallback.onItemClicked(MENU_TYPE.MT_SWITCH_INS);
        });

        LinearLayout ll_store = (LinearLayout)mView.findViewById(R.id.ll_menu_store_path);
        tv_store_path = (TextView)mView.findViewById(R.id.tv_store_path);
        // tv_store_path has to be found before this call, which writes the current download
        // directory into it.
        refreshStorePath();

        LinearLayout ll_how_to_use = (LinearLayout)mView.findViewById(R.id.ll_how_to_use);
        ll_how_to_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedCallback.onItemClicked(MENU_TYPE.MT_HOW_TO_USE);
                // Records that the how-to-use screen was requested, after the callback has been
                // told.
                SpUtils.setIsShowHowToUse(mCtx,true);
            }
        });

        LinearLayout ll_rate_us = (LinearLayout)mView.findViewById(R.id.ll_rate_us);
        ll_rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                new DialogRateUs(mCtx).showDialogView(true);
            }
        });

        LinearLayout ll_settings = (LinearLayout)mView.findViewById(R.id.ll_settings);
        ll_settings.setOnClickListener(view -> {
            // Unlike the other items, settings opens directly without notifying the callback.
            SettingActivity.navThis(mCtx);
        });

        LinearLayout ll_remove_ads = (LinearLayout)mView.findViewById(R.id.ll_remove_ads);
        ll_remove_ads.setOnClickListener(view -> {
            onClickedCallback.onItemClicked(MENU_TYPE.MT_REMOVE_ADS);
        });

        LinearLayout ll_disclaimer = (LinearLayout)mView.findViewById(R.id.ll_disclaimer);
        ll_disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                ViewUtils.showDisclaimer(mCtx);
            }
        });

        view_exit_ins_line = mView.findViewById(R.id.view_exit_ins_line);
        ll_exit_ins = (LinearLayout) mView.findViewById(R.id.ll_exit_ins);
        // The exit and share items are null-checked, so a layout without them still initializes.
        if ( ll_exit_ins != null ) {
            ll_exit_ins.setOnClickListener(view -> {
                onClickedCallback.onItemClicked(MENU_TYPE.MT_EXIT_INS);
            });
        }

        LinearLayout ll_share = (LinearLayout) mView.findViewById(R.id.ll_share);
        if ( ll_share != null ) {
            ll_share.setOnClickListener(view -> {
                onClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                Context ctx = mCtx;
                // The shared text is the store page link built from this app's package name. The
                // Share2 builder cast requires mCtx to be an Activity.
                String link = "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();
                Share2.Builder builder = new Share2.Builder((Activity) ctx)
                        .setContentType("text/plain").setTitle(ctx.getResources().getString(R.string.app_name))
                        .setTextContent(link);
                Share2 share = builder.build();
                share.shareBySystem();
            });
        }

        // Sets the exit item's visibility for the current login state right after wiring.
        refreshMenuItemStatus();
    }

    public void refreshMenuItemStatus() {
        if ( ll_exit_ins != null ) {
            // The exit item and its divider are shown only while an Instagram cookie is stored.
            if ( Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS) ) {
                ll_exit_ins.setVisibility(View.GONE);
                if ( view_exit_ins_line != null )
                    view_exit_ins_line.setVisibility(View.GONE);
            }
            else {
                ll_exit_ins.setVisibility(View.VISIBLE);
                if ( view_exit_ins_line != null )
                    view_exit_ins_line.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshStorePath() {
        // Needs init to have run first; otherwise tv_store_path is null.
        tv_store_path.setText(Utility.getDir());
    }

    /**
     * Press state for the privacy-policy hold. bIsPressedDown is true between ACTION_DOWN and
     * release, and bIsLongPressed becomes true once the 3-second check fires.
     */
    public boolean bIsPressedDown = false;
    public boolean bIsLongPressed = false;
    /**
     * Created on the thread that constructs MenuView, and that thread's looper runs the delayed
     * hold check. removeCallbacksAndMessages(null) clears every pending check.
     */
    public Handler mPressHandler = new Handler();
}
