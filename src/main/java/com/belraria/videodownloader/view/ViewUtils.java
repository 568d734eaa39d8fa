/*
 * Static helpers that open other installed apps or a store page, and show the app's dialogs from
 * any Context. Most show methods build a dialog on the given context and call its showDialogView.
 * They return the dialog only where the caller needs it later. A few paths keep state: the
 * disclaimer dialog stays in a static field until its button clears it, the rate prompt reads and
 * writes download counters through DbViewModel, and the ad helper drives a listener through a
 * fixed before/after order.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

public class ViewUtils {
    public static ProgressDlg mProgDlg = null;

    public static void openFacebook(Context ctx) {
        if (Utility.isInstallSomeApp(ctx, "com.facebook.katana")) {
            Intent intent = ctx.getPackageManager()
                    .getLaunchIntentForPackage("com.facebook.katana");
            ctx.startActivity(intent);
        } else {
            // Reuses the Instagram "not installed" string and swaps in the other service name, so
            // no separate resource is needed.
            Utility.toastMakeError(ctx,
                    StringUtils.getRsString(ctx, "no_install_ins").replace("Instagram", "Facebook"));
        }
    }

    public static void openIns(Context ctx) {
        if (Utility.isInstallSomeApp(ctx, "com.instagram.android")) {
            Intent intent = ctx.getPackageManager()
                    .getLaunchIntentForPackage("com.instagram.android");
            if (intent != null) {
                // null pointer check in case package name was not found
                ctx.startActivity(intent);
            } else {
                Log.i("**", "open ins failed");
            }
        } else {
            Utility.toastMakeError(ctx,
                    StringUtils.getRsString(ctx, "no_install_ins"));
        }
    }

    public static void openMarket(Context ctx, String url) {
        // A null or empty URL returns without any action.
        if (Utility.isNullOrEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String szId = uri.getQueryParameter("id");
        if (Utility.isNullOrEmpty(szId)) {
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (android.content.ActivityNotFoundException anfe) {
            }
        } else {
            try {
                ctx.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + szId)));
            } catch (android.content.ActivityNotFoundException anfe) {
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The tip closes itself after 3000 ms. The dismiss is wrapped because the window may already
     * be gone by then.
     */
    public static void showCopiedToClipboard(final Context ctx) {
        final DialogCopiedTip dialog = new DialogCopiedTip(ctx);
        dialog.showDialogView();
        // A Handler built with no arguments binds to the calling thread's Looper, so this must be
        // called from a thread that has one, normally the UI thread.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    /**
     * Returns the dialog so the caller keeps a handle to it after it is shown.
     */
    public static DialogAds showDialogAds(Context ctx,
                                          VideoHistoryModel videoDownloadModel, boolean bShowCopiedToClip) {
        DialogAds dialog = new DialogAds(ctx);
        dialog.showDialogView(videoDownloadModel, bShowCopiedToClip);
        return dialog;
    }

    /**
     * Lets the button listener reach the disclaimer dialog. Calling showDisclaimer again before
     * the button is pressed replaces the reference.
     */
    public static Dialog mDlg = null;

    public static void showDisclaimer(Context ctx) {
        mDlg = new Dialog(ctx, R.style.style_win_dialog_theme);

        View viewDisclaimer = LayoutInflater.from(ctx).inflate(
                R.layout.dialog_view_disclaimer, null);

        // Back and outside touches are both disabled, so the button below is the only way to close
        // the disclaimer.
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.setCancelable(false);
        mDlg.setContentView(viewDisclaimer);
        mDlg.show();

        TextView tv_desc1 = viewDisclaimer.findViewById(R.id.tv_content1);
        TextView tv_desc2 = viewDisclaimer.findViewById(R.id.tv_content2);
        TextView tv_desc3 = viewDisclaimer.findViewById(R.id.tv_content3);

        // For these four package configurations, one app name is swapped for another in all three
        // paragraphs at run time, instead of using separate layouts.
        if (PackageConfigUtils.isPackage1() || PackageConfigUtils.isPackage2() || PackageConfigUtils.isPackage3()
                || PackageConfigUtils.isPackage4()) {
            tv_desc1.setText(tv_desc1.getText().toString().replace("Instamigo", "InstaDownloader"));
            tv_desc2.setText(tv_desc2.getText().toString().replace("Instamigo", "InstaDownloader"));
            tv_desc3.setText(tv_desc3.getText().toString().replace("Instamigo", "InstaDownloader"));
        }

        Button btn_got_it = viewDisclaimer.findViewById(R.id.btn_got_it);
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
                mDlg = null;
            }
        });
    }

    /**
     * In both paths of showFullAdsAndNav, onAdsBefore comes first and onAdsAfter second.
     * onNoShowAds fires only when no interstitial is shown.
     */
    public interface IOnAdsBeforeCallback {
        void onAdsBefore();

        void onAdsAfter();

        void onNoShowAds();
    }

    /**
     * An interstitial is shown only when navigation is requested, ads are allowed, the user is not
     * VIP and an ad is already loaded. Then onAdsBefore runs at once, the ad is shown 10 ms later
     * and onAdsAfter 50 ms after that, all on the caller's Looper. Otherwise the three callbacks
     * run synchronously, so a listener can navigate in onAdsAfter for both cases.
     */
    public static void showFullAdsAndNav(final Context ctx,
                                         final boolean bNav, final IOnAdsBeforeCallback listener) {
        boolean bShowAds = GoogleAdsUtils.isAllowShowAds() && !GlobalSetting.isVip;
        if (true && bNav && bShowAds && GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
            if (listener != null) {
                listener.onAdsBefore();
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GoogleAdsUtils.getInstance().showAds();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Tied to the timer after showAds is called, not to any ad-closed
                                // event.
                                listener.onAdsAfter();
                            }
                        }
                    }, 50);
                }
            }, 10);
        } else {
            if (listener != null) {
                listener.onAdsBefore();
                listener.onAdsAfter();
                listener.onNoShowAds();
            }
        }
    }

    public static void showRewardTips(Context ctx) {
        DialogRewardTips dialog = new DialogRewardTips(ctx);
        dialog.showDialogView();
    }


    public static boolean showRateUs(Context ctx) {
        // Once the user has clicked five stars, or while the app is in the background, the prompt
        // is never shown.
        boolean bHasRate = SpUtils.isFiveStarClicked();
        if (bHasRate) {
            return false;
        }
        if (GlobalSetting.isAppEnterBackground) {
            return false;
        }
        int nSuccessDownloadTimes = DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES);
        // Due when the success count is 1, 5, 9, 13 and so on. For example, 9 gives (9-1)%4 == 0.
        // A count of 0 gives -1 in Java, so nothing shows.
        boolean bNeedShow = (nSuccessDownloadTimes == 1 || (nSuccessDownloadTimes - 1) % 4 == 0);
        if (bNeedShow && ctx instanceof Activity) {
            int nAlreadyShowRateTip = DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SHOW_DOWNLOAD_SUCCESS_RATE_TIMES);
            Activity curActivity = (Activity) ctx;
            // Comparing with the last count that showed the prompt stops the same count from
            // showing it twice, for example when the method runs again before another download
            // succeeds.
            if (!curActivity.isFinishing() && nAlreadyShowRateTip != nSuccessDownloadTimes) {
                DialogRateUs dialog = new DialogRateUs(ctx);
                dialog.showDialogView();

                // Saves the shown flag and the current count, which the check above reads next
                // time. Returns true only on this path.
                DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_HAS_SHOW_RATE_US, DbViewModel.PV_YES);
                DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_SHOW_DOWNLOAD_SUCCESS_RATE_TIMES, String.valueOf(nSuccessDownloadTimes));
                return true;
            }
        }
        return false;
    }

    public static DialogLoginWithFreeStory showLoginWithFreeStory(Context ctx, String szUrl) {
        DialogLoginWithFreeStory dialog = new DialogLoginWithFreeStory(ctx);
        dialog.showDialogView(szUrl);
        return dialog;
    }


    public static void showGetGiftFreeDialog(Context ctx) {
        DialogGetAFreeGift dialog = new DialogGetAFreeGift(ctx);
        dialog.showDialogView();
    }


    public static void showPopupInsLogin(Context ctx, View rootView, boolean bDownload, DialogLoginIns.IOnLoginSuccessCallback listener) {
        DialogLoginIns dialog = new DialogLoginIns(ctx);
        dialog.showDialogView(rootView, bDownload, listener);
    }


    public static void showRewardAds(Context ctx, DialogRewardAds.IOnRewardClickCallback listener) {
        DialogRewardAds dialog = new DialogRewardAds(ctx);
        dialog.showDialogView(listener);
    }

    public static void showVip(Context ctx) {
        DialogVipPurchase dialog = new DialogVipPurchase(ctx);
        dialog.showDialogView();
    }

    public static void showNewVersion(Context ctx) {
        DialogNewVersion dialog = new DialogNewVersion(ctx);
        dialog.showDialogView();
    }

    public static void showHowTo(Context ctx) {
        DialogHowTo dialog = new DialogHowTo(ctx);
        dialog.showDialogView();
    }

    /**
     * commitAllowingStateLoss lets the add go through even after the host has saved its state. The
     * dialog may then be missing when that state is restored.
     */
    public static void showHowDownload(FragmentManager fragmentManager, boolean bHasDownload) {
        DialogHowDownload dialog = new DialogHowDownload(bHasDownload);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lets callers find this fragment again through findFragmentByTag.
        transaction.add(dialog, "HOW_DOWNLOAD").commitAllowingStateLoss();
    }

    public static void showLoginWithFreeReel(Context ctx, String szUrl) {
        DialogFreeReel dialog = new DialogFreeReel(ctx);
        dialog.showDialogView(szUrl);
    }
}
