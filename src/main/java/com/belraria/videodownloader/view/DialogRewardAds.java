/*
 * Shows a modal offer to watch a rewarded ad. Tapping the watch row dismisses the dialog and shows
 * the ad through GoogleAdsUtils if one is loaded, passing the caller's IOnRewardClickCallback
 * along; otherwise it shows a not-ready toast and keeps the dialog open.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.Utility;

public class DialogRewardAds extends BaseDialogView {
    public DialogRewardAds(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_reward_ads, null);
    }

    /**
     * Passed through to GoogleAdsUtils.showRewardAds; this class never calls it itself.
     */
    public interface IOnRewardClickCallback {
        void onEarnedReward();
    }

    public void showDialogView(IOnRewardClickCallback ocb) {
        FirebaseUtils.logEvent(mCtx, "REWARD_DLG_DISPLAY");

        super.showDialogView();
        // With no dialog created, no listeners are installed.
        if (getDlg() == null) {
            return;
        }
        // Only outside touches are blocked here; cancel by other means is left as super set it.
        getDlg().setCanceledOnTouchOutside(false);

        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        // The container takes 80% of the screen width, for example 864 px on a 1080 px screen.
        ll_container.getLayoutParams().width = (int) (mCtx.getResources().getDisplayMetrics().widthPixels * 0.8f);

        LinearLayout ll_watch = mView.findViewById(R.id.ll_watch);
        ll_watch.setOnClickListener(v -> {
            if (GoogleAdsUtils.getInstance().isLoadedRewardAds()) {
                dismiss();
                FirebaseUtils.logEvent(mCtx, "REWARD_DLG_WATCHNOW_READY");
                // The cast requires mCtx to be an Activity and throws ClassCastException for any
                // other Context.
                GoogleAdsUtils.getInstance().showRewardAds((Activity) mCtx, ocb);
            } else {
                FirebaseUtils.logEvent(mCtx, "REWARD_DLG_WATCHNOW_NOTREADY");
                Utility.toastMakeSystem(mCtx, mCtx.getResources().getString(R.string.reward_not_ready));
            }
        });

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(v -> {
            dismiss();
        });
    }
}
