/*
 * Explains a reward and offers a rewarded ad. The dialog cannot be cancelled by back or outside
 * touch, so only the close icon or OK closes it. OK dismisses it and, when a reward ad is loaded,
 * shows that ad on an Activity. Earning the reward shows a success toast and records the reward
 * time through SpUtils.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;

/**
 * Rewarded/奖励
 */
public class DialogRewardTips extends BaseDialogView {

    /**
     * 赚取激励或者奖励
     */
    public DialogRewardTips(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_reward_tips, null);
    }

    @Override
    public void showDialogView() {
        super.showDialogView();
        // The guard checks the inflated view, and the display event is logged only after it
        // passes.
        if (mView == null) {
            return;
        }
        FirebaseUtils.logEvent(mCtx, "INCENTIVE2_DLG_DISPLAY");

        // With both cancel paths off, the dialog closes only through img_close or the OK button.
        mDlg.setCancelable(false);
        mDlg.setCanceledOnTouchOutside(false);

        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        ll_container.getLayoutParams().width = (int) (mCtx.getResources().getDisplayMetrics().widthPixels * 0.8f);

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(v -> {
            dismiss();
        });

        TextView btn_ok = mView.findViewById(R.id.tv_ok);
        // Removes every "!" from the layout's button text, for example "OK!" becomes "OK".
        String str = btn_ok.getText().toString().replace("!", "");
        btn_ok.setText(str);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and OK logged before the ad check, so it always closes,
                // even when no ad is loaded and nothing else happens.
                dismiss();
                FirebaseUtils.logEvent(mCtx, "INCENTIVE2_DLG_OK");
                if (GoogleAdsUtils.getInstance().isLoadedRewardAds()) {

                    Activity act = null;
                    // Uses mCtx when it is an Activity, else falls back to
                    // GlobalSetting.activityCurrent.
                    if (mCtx instanceof Activity) {
                        act = (Activity) mCtx;
                    } else {
                        act = GlobalSetting.activityCurrent;
                    }
                    // The callback runs only when the ad grants the reward; it logs, shows a
                    // success toast and stores a new reward time.
                    GoogleAdsUtils.getInstance().showRewardAds(act, new DialogRewardAds.IOnRewardClickCallback() {
                        @Override
                        public void onEarnedReward() {
                            FirebaseUtils.logEvent(mCtx, "INCENTIVE2_DLG_ONREWARD");
                            Utility.toastMakeSuccess(mCtx, mCtx.getResources().getString(R.string.dlg_reward_finished));
                            // 再次开始计时
                            SpUtils.setEarnedRewardGetTime();
                        }
                    });
                }
            }
        });
    }
}
