/*
 * Hosts a DownloadFragment that lists downloaded videos, either the normal list or, when started
 * with isPrivate 1, the private folder. The model-based navThis passes the model as a serializable
 * extra and logs an analytics event. The flag-based navThis starts the screen for a result with
 * request code 4096, and its cast means it needs an Activity context. For the normal list,
 * initControl registers a receiver that refreshes the fragment on ACTION_REFRESH_HISTORY_LIST, and
 * onDestroy unregisters it; both are guarded by the same nIsPrivate check so they stay paired.
 */
package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.xutils.x;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_video_history)
public class VideoHistoryActivity extends BaseFragmentActivity {


    public VideoHistoryModel mVideoHistory;

    /**
     * 0 means the normal list and 1 the private folder. The extra defaults to 0, so the
     * model-based navThis always opens the normal list.
     */
    public int nIsPrivate = 0;

    public ProgressDlg mProgAds = null;

    public static void navThis(Context ctx, VideoHistoryModel model) {
        Intent it = new Intent(ctx, VideoHistoryActivity.class);
        // A null model still opens the screen, just without the extra or the event.
        if (model != null) {
            FirebaseUtils.logEvent(ctx, "USER_BTN_RATIODLG_DOWNLOAD_START");
            it.putExtra("videoHistory", model);
        }
        ctx.startActivity(it);
    }

    public static void navThis(Context ctx, int isPrivate) {
        Intent it = new Intent(ctx, VideoHistoryActivity.class);
        it.putExtra("isPrivate", isPrivate);
        ((Activity)ctx).startActivityForResult(it, 4096);
    }

    public DownloadFragment mFragmentDownload;

    @Override
    public void onBaseCreate() {
        x.view().inject(this);
        // This is null when the screen was opened through the flag-based navThis.
        mVideoHistory = (VideoHistoryModel) mIntent.getSerializableExtra("videoHistory");
        nIsPrivate = mIntent.getIntExtra("isPrivate", 0);
    }

    @Override
    public void onCreateBefore() {
    }

    @Override
    public void initControl() {
        // A value other than 0 or 1 gets neither the private title nor the receiver.
        if (nIsPrivate == 1) {
            FirebaseUtils.logEvent(mCtx, "PRIVATE_VIDEOLIST_DISPLAY");
            setStatusTitle(getResources().getString(R.string.private_folder));
        }
        if (nIsPrivate == 0) {

            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_REFRESH_HISTORY_LIST");
            registerReceiver(mBroadcastRecv, filter);
        }


    }

    /**
     * Shows the progress dialog, then 300 ms later on the calling thread's looper closes it and
     * shows the interstitial; when no ad is loaded, nothing is shown.
     */
    private void showFullScreenAds() {
        // b、通过Handler来处理
        mProgAds = new ProgressDlg(mCtx);

        if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
            mProgAds.showDialog();
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    mProgAds.closeProgressDlg();
                    GoogleAdsUtils.getInstance().showAds();
                }
            }, 300);
        }
    }

    @Override
    public void initData() {
        mFragmentDownload = new DownloadFragment();

        // The flag is set before the fragment is added, so it is already in place when the
        // transaction commits.
        mFragmentDownload.setIsPrivate(nIsPrivate);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commit is asynchronous, so the fragment is attached to fl_container later, not during
        // this call.
        ft.add(R.id.fl_container, mFragmentDownload);
        ft.commit();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // This uses the same condition as the registration in initControl, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (nIsPrivate == 0) {
            unregisterReceiver(mBroadcastRecv);
        }
    }


    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The null check skips the refresh while the fragment field has not been set yet.
            if ("ACTION_REFRESH_HISTORY_LIST".equals(intent.getAction()) && mFragmentDownload != null) {
                mFragmentDownload.refreshListView();
            }
        }
    };
}
