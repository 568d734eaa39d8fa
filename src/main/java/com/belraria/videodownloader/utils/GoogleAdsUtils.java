/*
 * Loads, caches and shows Google Mobile Ads formats (interstitial, rewarded, app-open, banner and
 * two native slots) through one shared GoogleAdsUtils instance. initAds must run first: it fills
 * the static PackageConfigModel whose top, high and default unit ids every other method reads.
 * Each loader starts at a tier, moves down one tier when the SDK reports error code 3 (no fill),
 * and counts consecutive failures in a static counter that only a successful load resets. Success
 * callbacks store a RICH or POOR user type through SpUtils, which later picks the tier to restart
 * from, and some send intent broadcasts so screens can react. Show methods check the VIP,
 * background and rate-us flags first, and report nearly every step through FirebaseUtils events.
 */
package com.belraria.videodownloader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.view.DialogRewardAds;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.PackageConfigModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GoogleAdsUtils {
    /**
     * Log tag used only by the native retry messages; the other logs here use literal tags.
     */
    public String TAG = "GoogleAdsUtils";
    /**
     * Failure cap. The interstitial and app-open loaders test it with ">", so the fourth straight
     * failure starts a timed wait. The rewarded and native loaders test it with "<=", so they make
     * at most three more requests.
     */
    public static final int MAX_RETRY_TIMES = 3;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static GoogleAdsUtils instance = null;
    /**
     * Replaced on every loadInterstitialAds call. The listener reads this field rather than a
     * local, so its tier checks see the newest ad.
     */
    public InterstitialAd mInterstitialAd;
    public RewardedAd mRewardedAd;
    /**
     * Set only when an app-open load succeeds, and cleared after that ad is dismissed.
     */
    public AppOpenAd mAppOpenAd;
    /**
     * Separate loaders so the normal and exit native slots can load at the same time without
     * replacing each other.
     */
    public AdLoader mAdLoader,mAdLoaderForExit;
    public AdView mAdView;

    /**
     * Static failure counters, one per format or slot. Each is shared by all tiers of its format
     * and goes back to 0 only on a successful load or when a wait runnable ends.
     */
    public static int nRetryTimes=0;
    public static int nRewardRetryTimes=0;
    public static int nOriginRetryTimes=0,mOriginRetryTimesForExit=0;
    public static int nAppOpenRetryTimes=0;
    /**
     * nNativeLoadedSuccessTimes counts only normal-slot successes. nLoadNativeSuccessTimes counts
     * successes from both slots, and only its value 1 triggers the ACTION_GET_NATIVE_ADS_SUCCESS
     * broadcast.
     */
    public static int nNativeLoadedSuccessTimes=0,nLoadNativeSuccessTimes=0;
    public static int nNativeExitLoadedSuccessTimes=0;
    /**
     * Which slot the last native getter handed out. loadNextNativeAds uses it to decide which slot
     * to refill.
     */
    public static int nShowNativeType=0;
    /**
     * The two values stored in nShowNativeType.
     */
    public final int NATIVE_ADS_NORMAL=0,NATIVE_ADS_EXIT=1;

    /**
     * Stays null until initAds parses the asset, and nearly every method dereferences it.
     */
    public static PackageConfigModel mPackageConfigModel;//加载配置文件

    /**
     * Set by showRewardAds and called from onUserEarnedReward.
     */
    public DialogRewardAds.IOnRewardClickCallback mOnRewardClickCallback;

    /**
     * True from onAdShowedFullScreenContent until dismissal, so a second show call is ignored
     * while one ad is on screen.
     */
    public boolean mIsAppOpenAdShowing = false;
    /**
     * Unit id of the cached app-open ad, so the reload after dismissal asks for the same tier that
     * last succeeded.
     */
    public String szOpenAdsId = "";


    /**
     * Unit ids that produced the ads now held in each list. They change only on a successful load,
     * and getUnifiedNativeAd ranks them through dct_nativeAd_Sort.
     */
    public String szCurrentUnifiedNativedAdUnitId = "";
    public String szCurrentUnifiedNativeExitAdUnitId = "";
    /**
     * Each list holds at most one ad, because a successful load clears its list before adding.
     * Getters read element 0 without removing it.
     */
    public ArrayList<UnifiedNativeAd> mArrayUnifiedNativeAds = new ArrayList<>();
    public ArrayList<UnifiedNativeAd> mArrayUnifiedNativeAdsForExit = new ArrayList<>();
    /**
     * Priority rank per native unit id, lower meaning preferred. Normal and exit tiers interleave:
     * normal top 0, exit top 1, normal high 2, exit high 3, exit default 4, normal default 5.
     */
    public Map<String, Integer> dct_nativeAd_Sort = new HashMap<String, Integer>();

    /**
     * Replaced on each loadOpenAds call and passed to AppOpenAd.load.
     */
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Returns the boolean stored under DbViewModel.PN_HAS_SHOW_RATE_US; showAds and the
     * interstitial auto-show path use the same flag as their gate.
     */
    public static boolean isAllowShowAds() {
        DbViewModel dbViewModel = DbViewModel.sharedInstance();
        boolean bCanShowNewAds =
                dbViewModel.getBooleanParamValue(DbViewModel.PN_HAS_SHOW_RATE_US);
        if (bCanShowNewAds) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs the tier of the native ad being shown. The tier number equals its dct_nativeAd_Sort
     * rank plus one: normal top gives TIER1 (rank 0), exit top TIER2, normal high TIER3, exit high
     * TIER4. Any other exit id gives TIER5 and any other normal id gives TIER6.
     */
    private void firebaseLogAds(boolean bIsNormal){
        if(bIsNormal){//普通原生广告
            if(szCurrentUnifiedNativedAdUnitId.equals(mPackageConfigModel.NATIVE_TOP_ADS)){
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER1");//顶级
            }else if(szCurrentUnifiedNativedAdUnitId.equals(mPackageConfigModel.NATIVE_ADS_HIGH)){
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER3");//高级
            }else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER6");//普通
            }
        }else {//退出原生广告
            if(szCurrentUnifiedNativeExitAdUnitId.equals(mPackageConfigModel.NATIVE_ADS_TOP_FOR_EXIT)){
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER2");//顶级
            }else if(szCurrentUnifiedNativeExitAdUnitId.equals(mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT)){
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER4");//高级
            }else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEADS_DISPLAY_TIER5");//普通
            }
        }
    }

    /**
     * Double-checked lazy creation. The second null test inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static GoogleAdsUtils getInstance() {
        if (instance == null) {
            synchronized (GoogleAdsUtils.class) {
                if (instance == null) {
                    instance = new GoogleAdsUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Reads package_config.json from assets, maps it into PackageConfigModel, fills the native
     * rank map and initializes MobileAds with the configured APPID. Any exception is printed and
     * swallowed, which leaves mPackageConfigModel null if parsing never finished.
     */
    public void initAds(Context context) {
        try {
            //读取广告ID
            AssetManager am = context.getAssets();
            InputStream is = am.open("package_config.json");
            // available() is used as the whole asset length, so one read fills the buffer.
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            String result = new String(buffer);
            JSONObject jsonObjectName = new JSONObject(result);
            mPackageConfigModel = (PackageConfigModel) JsonToEntity.jsonToEntity(jsonObjectName, PackageConfigModel.class);

            // If the config gives two slots the same id, the later put wins, and that id takes the
            // later rank.
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_TOP_ADS,0);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_TOP_FOR_EXIT,1);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_HIGH,2);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT,3);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_FOR_EXIT,4);
            dct_nativeAd_Sort.put(mPackageConfigModel.NATIVE_ADS_DEFAULT,5);

            MobileAds.initialize(context, mPackageConfigModel.APPID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call builds a fresh InterstitialAd for szAdsId, starts its request and attaches the
     * listener that drives retries, tier fallback and the next preload.
     */
    public void loadInterstitialAds(Context context, final String szAdsId) {
        mInterstitialAd = new InterstitialAd(context);
        Log.i("DEBUGADS", "loadInterstitialAds adID:" + szAdsId);
        mInterstitialAd.setAdUnitId(szAdsId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                FirebaseUtils.logEvent(context, "ADS_INTERSTITIAL_CLICK");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // After a close, the next interstitial is preloaded at the same tier as the one
                // just shown: top stays top, high stays high, and anything else goes to default.
                if (mPackageConfigModel.FULL_TOP_ADS.equals(mInterstitialAd.getAdUnitId())) {
                    loadInterstitialAds(context, mPackageConfigModel.FULL_TOP_ADS);
                    FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_NEXT_TOP");
                } else if (mPackageConfigModel.FULL_ADS_HIGH.equals(mInterstitialAd.getAdUnitId())) {
                    loadInterstitialAds(context, mPackageConfigModel.FULL_ADS_HIGH);
                    FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_NEXT_HIGH");
                } else {
                    FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_NEXT_DEF");
                    loadInterstitialAds(context, mPackageConfigModel.FULL_ADS_DEFAULT);
                }
                // Closing any interstitial also clears the global isFistGetFreeGift flag.
                GlobalSetting.isFistGetFreeGift = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("DEBUGADS", "onAdFailedToLoad errorCode:" + errorCode);
                // The counter is not reset when moving down a tier. A top, high, default chain of
                // no-fill failures reaches 3 and stops, and the next failed load after that starts
                // the wait.
                ++nRetryTimes;
                if (nRetryTimes > MAX_RETRY_TIMES) {
                    FirebaseUtils.logEvent(context, "ADS_FULL_START_WAIT");
                    // A no-argument Handler binds to the calling thread's Looper, so the delayed
                    // reload runs on the thread that delivered this callback.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            nRetryTimes = 0;
                            FirebaseUtils.logEvent(context, "ADS_FULL_STOP_WAIT");
                            // The restart tier comes from the last stored full-ad user type: RICH
                            // restarts at FULL_TOP_ADS, and POOR or unset restarts at
                            // FULL_ADS_HIGH.
                            String szUserAdsType = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD);
                            if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(szUserAdsType)) {
                                loadInterstitialAds(context, mPackageConfigModel.FULL_TOP_ADS);
                            } else {
                                loadInterstitialAds(context, mPackageConfigModel.FULL_ADS_HIGH);
                            }
                        }
                    };
                    // The wait is 75000 ms, which is 75 seconds before the counter is cleared and
                    // loading starts again.
                    handler.postDelayed(runnable, 75000);
                } else if (3 == errorCode) {
                    if (mPackageConfigModel.FULL_TOP_ADS.equals(mInterstitialAd.getAdUnitId())) {
                        FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_TOP_FAIL");
                        loadInterstitialAds(context, mPackageConfigModel.FULL_ADS_HIGH);

                    } else if (mPackageConfigModel.FULL_ADS_HIGH.equals(mInterstitialAd.getAdUnitId())) {
                        FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_HIGH_FAIL");
                        loadInterstitialAds(context, mPackageConfigModel.FULL_ADS_DEFAULT);
                    } else {
                        FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_DEF_FAIL");
                    }
                } else {
                    // Other error codes are logged, with a per-code event for 0, 1, 2, 8 and 9,
                    // and no request is retried.
                    FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_ADS_FAILED");
                    switch (errorCode) {
                        case 0:
                            FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_ADS_FAILED_RET0");
                            break;
                        case 1:
                            FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_ADS_FAILED_RET1");
                            break;
                        case 2:
                            FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_ADS_FAILED_RET2");
                            break;
                        case 8:
                            FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_ADS_FAILED_RET8");
                            break;
                        case 9:
                            FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_ADS_FAILED_RET9");
                            break;
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                nRetryTimes = 0;
                Log.i("DEBUGADS", "onAdLoaded");
                // A top or high fill marks the user RICH for full ads, and a default fill marks
                // them POOR. The 75-second wait path reads this value.
                if (mPackageConfigModel.FULL_TOP_ADS.equals(mInterstitialAd.getAdUnitId())) {
                    FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_TOP_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD, DbViewModel.PV_ADS_TYPE_USER_RICH);
                } else if (mPackageConfigModel.FULL_ADS_HIGH.equals(mInterstitialAd.getAdUnitId())) {
                    FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_HIGH_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD, DbViewModel.PV_ADS_TYPE_USER_RICH);
                } else {
                    FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_GET_DEF_OK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD, DbViewModel.PV_ADS_TYPE_USER_POOR);
                }
                // In package 3, the first interstitial that loads while the app is in the
                // foreground shows a tip dialog, which leads into showAds. It also needs a non-VIP
                // user, the rate-us flag, and no full-screen ad shown before.
                if (PackageConfigUtils.isPackage3()) {
                    DbViewModel dbViewModel = DbViewModel.sharedInstance();
                    boolean bCanShowNewAds =
                            dbViewModel.getBooleanParamValue(DbViewModel.PN_HAS_SHOW_RATE_US);
                    if (!GlobalSetting.isVip && !GlobalSetting.isAppEnterBackground && !SpUtils.getHasShowFullScreenAds() && bCanShowNewAds) {
                        showFirstAdTip(context);
                    }
                }
                // Counted after the tip check. showFirstFullScreenAds only proceeds while this
                // count reads 0.
                SpUtils.setFullAdsLoadedAdded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Marks that a full-screen ad has been shown and adds one to the show count, which
                // showAfterFirstFullAdsClosed compares with 1.
                FirebaseUtils.logEvent(context, "ADS_FULLSCREEN_DISPLAY");
                SpUtils.setHasShowFullScreenAds();
                SpUtils.setHasAutoShowFullScreenAds();
                SpUtils.setFullAdsShowTimesAdded();
            }
        });
    }

    /**
     * Shows a one-button dialog only when the stored full-ad show count is exactly 1. The OK
     * button logs a package-specific event and does nothing else.
     */
    private void showAfterFirstFullAdsClosed(final Context context){
        String msg = "";
        int showTimes = SpUtils.getFullAdsShowTimes();
        if(1 == showTimes){
            FirebaseUtils.logEvent(context, "ADS_DIALOG_DISPLAY");
            if (PackageConfigUtils.isPackage3()) {
                FirebaseUtils.logEvent(context, "DLG_AFTER_FULLADS_DISPLAY");
            }
            msg = context.getResources().getString(R.string.first_close_full_ads_msg);
            String szOK = context.getResources().getString(R.string.ok_1);
            // The "!" is removed from the shared OK string before it is used as a button label.
            szOK = szOK.replace("!", "");
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(szOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PackageConfigUtils.isPackage3()) {
                                FirebaseUtils.logEvent(context, "DLG_AFTER_FULLADS_REMOVEADS");
                            } else {
                                FirebaseUtils.logEvent(context, "ADS_DIALOG_CLICKOK");
                            }
                        }
                    }).create();
            dialog.show();
        }

    }

    /**
     * Shows the first-ad message and then the interstitial. showAds is called from the dismiss
     * listener, so closing the dialog any way, not just with OK, leads to the ad.
     */
    private void showFirstAdTip(final Context context){
        String msg = "";
        FirebaseUtils.logEvent(context, "NEWNOTES_DLG_DISPLAY");
        msg = context.getResources().getString(R.string.first_close_full_ads_msg);
        String szOK = context.getResources().getString(R.string.ok_1);
        szOK = szOK.replace("!", "");
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(szOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FirebaseUtils.logEvent(context, "NEWNOTES_DLG_FULLADS_DISPLAY");
                        // Inside onDismiss the dialog is already dismissing, so this call has no
                        // further effect.
                        dialog.dismiss();
                        showAds();
                    }
                }).create();
        dialog.show();
    }


    /**
     * Checks its gates in order: the rate-us flag, the background flag, VIP, then whether an
     * interstitial is loaded. The SHOWADS_FUNC, FUNC22, FUNC33 and REAL events show how far each
     * call got; if no ad is loaded it returns silently.
     */
    public void showAds() {
        DbViewModel dbViewModel = DbViewModel.sharedInstance();
        boolean bCanShowNewAds =
                dbViewModel.getBooleanParamValue(DbViewModel.PN_HAS_SHOW_RATE_US);
        if (!bCanShowNewAds) {
            return;
        }
        FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWADS_FUNC");
        if(GlobalSetting.isAppEnterBackground) {//当从其它软件切回本软件的时候，不弹此广告
            return;
        }
        FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWADS_FUNC22");
        Log.i("DEBUGADS", "showAds entry");
        if (GlobalSetting.isVip) {
            return;
        }
        FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWADS_FUNC33");
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            Log.i("DEBUGADS", "showAds real");
            FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWADS_REAL");
            // Immersive mode is turned off before showing.
            mInterstitialAd.setImmersiveMode(false);
            mInterstitialAd.show();
        }
    }

    /**
     * Shows the interstitial early, only when the cached ad came from FULL_TOP_ADS, the device
     * language matches the list below, and the stored full-ads-loaded count is still 0.
     */
    public void showFirstFullScreenAds() {
        FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWFIRSTFULLSCREEN_FUNC");
        Locale defaultLocale = Locale.getDefault();
        String szLanguageKey = defaultLocale.getLanguage();
        // Both "in" and "id" are checked because Java's Locale has reported Indonesian under the
        // old "in" code.
        boolean bNeedFirstFullScreenAds = (szLanguageKey.startsWith("pt")//葡萄牙语
                ||szLanguageKey.startsWith("in")//印度尼西亚语
                ||szLanguageKey.startsWith("tr")//土耳其语
                ||szLanguageKey.startsWith("id"));//印度尼西亚语
        // mInterstitialAd must already exist here, because its unit id is read without a null
        // check.
        if(mPackageConfigModel.FULL_TOP_ADS.equals(mInterstitialAd.getAdUnitId())
                && bNeedFirstFullScreenAds){
            if(0 == SpUtils.getFullAdsLoadedAdded()){
                FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWFIRSTFULLSCREEN_FUNC_ONE");
                // With a current activity, a progress dialog covers the
                // GlobalSetting.nDelayShowAdsMil delay before showAds. Without one, the ad is
                // tried at once.
                if(GlobalSetting.activityCurrent != null){
                    FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWFIRSTFULLSCREEN_WITH_DIALOG");
                    final ProgressDlg progDlg = new ProgressDlg(GlobalSetting.activityCurrent);
                    progDlg.showDialog();
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            progDlg.closeProgressDlg();
                            FirebaseUtils.logEvent(MyApplication.getContext(), "ADS_FULL_DISPLAY_PROACTIVE");
                            showAds();
                        }
                    };
                    handler.postDelayed(runnable, GlobalSetting.nDelayShowAdsMil);
                }else {
                    showAds();
                    FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWFIRSTFULLSCREEN_NO_DIALOG");
                }
            } else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWFIRSTFULLSCREEN_FUNC_TWO");
                FirebaseUtils.logEvent(MyApplication.getContext(), "SHOWFIRSTFULLSCREEN_EXIT");
            }
        }
    }

    /**
     * Requests a rewarded ad for szAdsId and handles failures by falling down a tier or repeating
     * the request. On success it sends ACTION_REWARD_ADS_OK through the given context.
     */
    public void loadRewardAds(Context context, final String szAdsId) {
        // An empty id returns before the request event is logged. VIP users and a finished reward
        // return after it.
        if (Utility.isNullOrEmpty(szAdsId)) {
            return;
        }
        FirebaseUtils.logEvent(context, "INCENTIVE2_REQ");
        if (GlobalSetting.isVip) {
            return;
        }
        // Once a reward has been earned, the persisted finished flag blocks every later rewarded
        // load.
        if (SpUtils.getIsRewardAdsFinished()) {
            return;
        }
        // The new RewardedAd replaces the field right away, so isLoadedRewardAds reports false
        // until this request succeeds.
        mRewardedAd = new RewardedAd(context, szAdsId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                FirebaseUtils.logEvent(context, "INCENTIVE2_LOADFAILED");
                ++nRewardRetryTimes;
                // Up to three extra requests are made. After that nothing more is requested, and
                // only a successful load resets the counter.
                if (nRewardRetryTimes <= MAX_RETRY_TIMES) {
                    if (3 == loadAdError.getCode()) {
                        // On no-fill, top drops to high and every other id goes to default, so a
                        // default no-fill asks for default again until the cap is reached.
                        if (mPackageConfigModel.INCENTIVE_ADS_TOP.equals(szAdsId)) {
                            FirebaseUtils.logEvent(context, "INCENTIVE2_LOADFAILED_REQHIGH");
                            loadRewardAds(context, mPackageConfigModel.INCENTIVE_ADS_HIGH);
                        } else {
                            FirebaseUtils.logEvent(context, "INCENTIVE2_LOADFAILED_REQDEF");
                            loadRewardAds(context, mPackageConfigModel.INCENTIVE_ADS_DEFAULT);
                        }
                    } else {
                        FirebaseUtils.logEvent(context, "INCENTIVE2_LOADFAILED_LOADAGAIN");
                        //当由于非第3种错误之外的其它错误没有加载成功的时候，会重试3次
                        loadRewardAds(context, szAdsId);
                    }
                }
            }

            @Override
            public void onRewardedAdLoaded() {
                FirebaseUtils.logEvent(context, "INCENTIVE2_LOADED");
                nRewardRetryTimes = 0;
                super.onRewardedAdLoaded();
                Intent intent = new Intent();
                intent.setAction("ACTION_REWARD_ADS_OK");
                context.sendBroadcast(intent);
            }
        };
        mRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Requests a portrait app-open ad for szNavId. It logs which tier was asked for, and on
     * success caches the ad and its unit id for showOpenAdIfAvailable.
     */
    public void loadOpenAds(final Context context, final String szNavId) {
        AdRequest request = new AdRequest.Builder().build();
        if (mPackageConfigModel.OPEN_ADS_TOP.equals(szNavId)) {
            FirebaseUtils.logEvent(context, "OPENADS_TOP_REQ");
        } else if (mPackageConfigModel.OPEN_ADS_HIGH.equals(szNavId)) {
            FirebaseUtils.logEvent(context, "OPENADS_HIGH_REQ");
        } else {
            FirebaseUtils.logEvent(context, "OPENADS_DEF_REQ");
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                //加载开屏广告成功
                nAppOpenRetryTimes = 0;
                // High or top fills mark the user RICH for open ads, and anything else marks them
                // POOR; the wait runnable below reads this value.
                if(mPackageConfigModel.OPEN_ADS_HIGH.equals(szNavId)) {
                    FirebaseUtils.logEvent(context, "OPENADS_HIGH_GETOK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD, DbViewModel.PV_ADS_TYPE_USER_RICH);
                }else if(mPackageConfigModel.OPEN_ADS_TOP.equals(szNavId)){
                    FirebaseUtils.logEvent(context, "OPENADS_TOP_GETOK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD, DbViewModel.PV_ADS_TYPE_USER_RICH);
                }else {
                    FirebaseUtils.logEvent(context, "OPENADS_DEF_GETOK");
                    SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD, DbViewModel.PV_ADS_TYPE_USER_POOR);
                }
                szOpenAdsId = szNavId;
                mAppOpenAd = ad;
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                ++nAppOpenRetryTimes;
                // Same scheme as the interstitial loader. The fourth straight failure waits, then
                // restarts at OPEN_ADS_TOP for RICH users or OPEN_ADS_HIGH otherwise.
                if (nAppOpenRetryTimes > MAX_RETRY_TIMES) {
                    FirebaseUtils.logEvent(context, "ADS_OPEN_START_WAIT");

                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            nAppOpenRetryTimes = 0;
                            FirebaseUtils.logEvent(context, "ADS_OPEN_STOP_WAIT");
                            String szUserAdsType = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD);
                            if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(szUserAdsType)) {
                                loadOpenAds(context, mPackageConfigModel.OPEN_ADS_TOP);
                            } else {
                                loadOpenAds(context, mPackageConfigModel.OPEN_ADS_HIGH);
                            }
                        }
                    };
                    // The open-ad wait is 60000 ms, which is one minute.
                    handler.postDelayed(runnable, 60000);
                } else {
                    // No-fill moves top to high and high to default, and stops at default. Other
                    // codes are logged only, with no retry.
                    if (3 == loadAdError.getCode()) {
                        if (mPackageConfigModel.OPEN_ADS_TOP.equals(szNavId)) {
                            FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_TOP_FAIL");
                            loadOpenAds(context, mPackageConfigModel.OPEN_ADS_HIGH);
                        } else if (mPackageConfigModel.OPEN_ADS_HIGH.equals(szNavId)) {
                            FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_HIGH_FAIL");
                            loadOpenAds(context, mPackageConfigModel.OPEN_ADS_DEFAULT);
                        } else {
                            FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_DEF_FAIL");
                        }
                    } else {
                        FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_ADS_FAILED");
                        switch (loadAdError.getCode()) {
                            case 0:
                                FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_ADS_FAILED_RET0");
                                break;
                            case 1:
                                FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_ADS_FAILED_RET1");
                                break;
                            case 2:
                                FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_ADS_FAILED_RET2");
                                break;
                            case 8:
                                FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_ADS_FAILED_RET8");
                                break;
                            case 9:
                                FirebaseUtils.logEvent(context, "ADS_OPENADS_GET_ADS_FAILED_RET9");
                                break;
                        }
                    }
                }
            }
        };
        // Exceptions thrown while starting the load are printed and swallowed. The callback is not
        // called, so the retry counter does not change.
        try {
            AppOpenAd.load(
                    context, szNavId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the cached app-open ad unless the user is VIP, one is already on screen, or none is
     * cached. After dismissal it drops the ad and loads the next one at the same unit id.
     */
    public void showOpenAdIfAvailable(Activity activity) {
        //加载展示开屏广告
        if (GlobalSetting.isVip) {
            return;
        }
        if(mIsAppOpenAdShowing || mAppOpenAd == null){
            return;
        }
        final Activity activityArg = activity;
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mIsAppOpenAdShowing = false;
                        mAppOpenAd = null;
                        loadOpenAds(activityArg, szOpenAdsId);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The showing flag is set only once the SDK reports the ad on screen, so a
                        // call made between show() and this callback can show it a second time.
                        mIsAppOpenAdShowing = true;
                        FirebaseUtils.logEvent(activityArg, "OEPNADS_DISPLAY");
                    }
                };
        mAppOpenAd.show(activity, fullScreenContentCallback);
    }

    /**
     * Requires a loaded mRewardedAd, which isLoadedRewardAds checks. The callback is stored before
     * showing so onUserEarnedReward can reach it.
     */
    public void showRewardAds(Activity activity, DialogRewardAds.IOnRewardClickCallback onRewardClickCallback) {
        FirebaseUtils.logEvent(activity, "INCENTIVE2_SHOWADS");
        mOnRewardClickCallback = onRewardClickCallback;
        mRewardedAd.show(activity, mRewardedAdCallback);
    }

    //RewardedAdCallback defines callbacks for the events after showing a rewarded video
    public RewardedAdCallback mRewardedAdCallback =
            new RewardedAdCallback() {
                // Reward callbacks shared by every show. Closing without a finished reward
                // preloads the next rewarded ad from the top tier.
                @Override
                public void onRewardedAdClosed() {
                    if (!SpUtils.getIsRewardAdsFinished()) {
                        loadRewardAds(MyApplication.getContext(), mPackageConfigModel.INCENTIVE_ADS_TOP);
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // Setting the finished flag first also stops onRewardedAdClosed and
                    // loadRewardAds from requesting more rewarded ads.
                    SpUtils.setIsRewardAdsFinished();
                    // The reward activity, if one is registered, gets ACTION_EARNED_REWARD and is
                    // then finished.
                    if (GlobalSetting.activityRewardAds != null) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_EARNED_REWARD");
                        GlobalSetting.activityRewardAds.sendBroadcast(intent);
                        GlobalSetting.activityRewardAds.finish();
                    }
                    if(mOnRewardClickCallback != null){
                        mOnRewardClickCallback.onEarnedReward();
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {

                }

                @Override
                public void onRewardedAdOpened() {

                }
            };

    /**
     * False when no rewarded ad was ever requested; otherwise the SDK's loaded state of the latest
     * request.
     */
    public boolean isLoadedRewardAds() {
        if (null == mRewardedAd) {
            return false;
        }
        return mRewardedAd.isLoaded();
    }

    /**
     * True only for a loaded interstitial whose unit id is not FULL_ADS_DEFAULT, which means top
     * or high.
     */
    public boolean isLoadedFullScreenAndNavIdsTopOrHigh() {
        if (isInterstitialAdLoaded()) {
            if(!mInterstitialAd.getAdUnitId().equals(mPackageConfigModel.FULL_ADS_DEFAULT)){
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a loaded interstitial whose unit id is FULL_TOP_ADS.
     */
    public boolean isLoadedFullScreenAndIsTop() {
        if (isInterstitialAdLoaded()) {
            if(mInterstitialAd.getAdUnitId().equals(mPackageConfigModel.FULL_TOP_ADS)){
                return true;
            }
        }
        return false;
    }

    public boolean isInterstitialAdLoaded() {
        if (null == mInterstitialAd) {
            return false;
        } else {
            return mInterstitialAd.isLoaded();
        }
    }

    /**
     * Requests one 300x50 banner per stored state, because the SpUtils request flag is set right
     * after loadAd and checked on entry. The listener stores the outcome through setBannerConfig:
     * true on failure, false on success.
     */
    public void loadMobBannerAds(Context context) {
        if (SpUtils.getAdBannerHasRequest()) {
            return;
        }
        FirebaseUtils.logEvent(context, "ADS_BANNER_REQ");
        mAdView = new AdView(context);
        AdSize adSize = new AdSize(300,50);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(mPackageConfigModel.ADMOB_BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Every failure code sets the banner config to true; code 3 also logs a no-fill
                // event.
                SpUtils.setBannerConfig(true);
                if (loadAdError.getCode() == 3) {
                    FirebaseUtils.logEvent(context, "ADS_BANNER_NOFILL");
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                SpUtils.setBannerConfig(false);
                SpUtils.setBannerLoadSuccess();
                FirebaseUtils.logEvent(context, "ADS_BANNER_LOADED");
                FirebaseUtils.logEvent(context, "BLOCKMODE_ENABLED_BYADMOB");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
        SpUtils.setAdBannerHasRequest();
    }

    /**
     * True when the ad now held for the normal slot came from NATIVE_TOP_ADS.
     */
    public boolean isTopAdsIdCurrentNativeId(){
        if(mPackageConfigModel.NATIVE_TOP_ADS.equals(szCurrentUnifiedNativedAdUnitId)){
            return true;
        }
        return false;
    }

    /**
     * True when either native slot holds an ad.
     */
    public boolean hasUnifiedNativeAds() {
        return (mArrayUnifiedNativeAds.size() > 0 || mArrayUnifiedNativeAdsForExit.size() > 0);
    }

    /**
     * True only when both slots hold an ad, the case where getUnifiedNativeAd compares ranks.
     */
    public boolean hasUnifiedNativeAdsTwo(){
        if(mArrayUnifiedNativeAds.size() > 0 && mArrayUnifiedNativeAdsForExit.size() > 0){
            return true;
        }
        return false;
    }

    public boolean hasUnifiedNativeExitAds() {
        return mArrayUnifiedNativeAdsForExit.size() > 0;
    }

    /**
     * Refills the slot whose ad was last handed out, asking again for the unit id that last
     * succeeded there. The slot is chosen by nShowNativeType, not by the flag argument.
     */
    public void loadNextNativeAds(Context context,boolean bIsNormalAd) {
        if(nShowNativeType == NATIVE_ADS_NORMAL) {//目前展示的是普通原生广告
            loadOriginAdLoad(context, szCurrentUnifiedNativedAdUnitId);
        }else {//退出原生广告
            loadOriginAdLoadForExit(context, szCurrentUnifiedNativeExitAdUnitId);
        }
    }

    /**
     * Always refills the exit slot with the unit id that last succeeded there.
     */
    public void loadNextNativeExitAds(Context context) {
        loadOriginAdLoadForExit(context, szCurrentUnifiedNativeExitAdUnitId);
    }

    /**
     * Returns the cached exit ad, or null when there is none. nShowNativeType changes only when an
     * ad is returned.
     */
    public UnifiedNativeAd getUnifiedNativeExitAd() {
        UnifiedNativeAd unifiedNativeAdTemp = null;
        if (mArrayUnifiedNativeAdsForExit.size() > 0) {
            nShowNativeType = NATIVE_ADS_EXIT;
            unifiedNativeAdTemp = mArrayUnifiedNativeAdsForExit.get(0);
        }
        return unifiedNativeAdTemp;
    }

    /**
     * Picks which cached native ad to show and records its slot in nShowNativeType so
     * loadNextNativeAds refills that slot. bIsNormal only chooses which event name is logged.
     */
    public UnifiedNativeAd getUnifiedNativeAd(boolean bIsNormal) {
        UnifiedNativeAd unifiedNativeAdTemp = null;
        if(mArrayUnifiedNativeAds.size() > 0 && mArrayUnifiedNativeAdsForExit.size() > 0) {
            // Both current unit ids must be keys placed by initAds, because each lookup is unboxed
            // straight to int.
            int nTempTypeIdNormal = dct_nativeAd_Sort.get(szCurrentUnifiedNativedAdUnitId);
            int nTempTypeIdExit = dct_nativeAd_Sort.get(szCurrentUnifiedNativeExitAdUnitId);
            // Example: a normal ad from NATIVE_ADS_HIGH (rank 2) against an exit ad from
            // NATIVE_ADS_TOP_FOR_EXIT (rank 1) gives 2 < 1 false, so the exit ad wins. Equal ranks
            // also pick the exit ad.
            if(nTempTypeIdNormal < nTempTypeIdExit){//普通原生广告优先级高
                nShowNativeType = NATIVE_ADS_NORMAL;
                unifiedNativeAdTemp = mArrayUnifiedNativeAds.get(0);
                if(bIsNormal){
                    FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NATIVE_HIGHER");//使用NativeAds的原生广告，普通原生位在启动的时候
                }else {
                    FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NATIVE_HIGHER");//使用NativeAds的原生广告，退出原生位选择普通原生广告
                }
                firebaseLogAds(true);
            }else {//退出原生广告优先级高
                nShowNativeType = NATIVE_ADS_EXIT;
                unifiedNativeAdTemp = mArrayUnifiedNativeAdsForExit.get(0);
                if(bIsNormal){
                    FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NATIVEEXIT_HIGHER");//使用NativeAdsExit的原生广告，普通原生位在启动的时候
                }else {
                    FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NATIVEEXIT_HIGHER");//使用NativeAdsExit的原生广告，退出原生位选择普通原生广告
                }
                firebaseLogAds(false);
            }
        }else if(mArrayUnifiedNativeAds.size() > 0){
            nShowNativeType = NATIVE_ADS_NORMAL;
            unifiedNativeAdTemp = mArrayUnifiedNativeAds.get(0);
            if(bIsNormal){
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NATIVE_ONLY");//只使用NativeAds的原生广告，普通原生位在启动的时候
            }else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NATIVE_ONLY");//只使用NativeAds的原生广告，退出原生位选择普通原生广告
            }
            firebaseLogAds(true);
        }else if(mArrayUnifiedNativeAdsForExit.size() > 0){
            nShowNativeType = NATIVE_ADS_EXIT;
            unifiedNativeAdTemp = mArrayUnifiedNativeAdsForExit.get(0);
            if(bIsNormal){
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NATIVEEXIT_ONLY");//只使用NativeAdsExit的原生广告，普通原生位在启动的时候
            }else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NATIVEEXIT_ONLY");//只使用NativeAdsExit的原生广告，退出原生位选择普通原生广告
            }
            firebaseLogAds(false);
        }else{
            // With both lists empty the slot resets to normal and null is returned, so the next
            // refill uses the normal loader.
            nShowNativeType = NATIVE_ADS_NORMAL;
            if(bIsNormal){
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVESLOT_NOTHING");//普通原生位在启动的时候
            }else {
                FirebaseUtils.logEvent(MyApplication.getContext(), "NATIVEEXITSLOT_NOTHING");//退出原生位选择普通原生广告
            }
        }
        // The shown counter goes up only when an ad is actually returned.
        if(unifiedNativeAdTemp != null){
            SpUtils.setNativeAdsShowedAdded();
        }
        return unifiedNativeAdTemp;
    }

    /**
     * Loads one native ad for the normal slot. On success it replaces the cached ad, records the
     * unit id and stores the user tier. On failure it moves down from top to high to default when
     * the error is no-fill.
     */
    public void loadOriginAdLoad(final Context context, final String szNavId) {
        FirebaseUtils.logEvent(context, "NEWADS_NATIVE_REQ");
        mAdLoader = new AdLoader.Builder(context, szNavId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(
                            UnifiedNativeAd unifiedNativeAd) {
                        Log.i("MobileAdsService", "load origin ads finished");
                        szCurrentUnifiedNativedAdUnitId = szNavId;
                        nOriginRetryTimes = 0;
                        // Clearing before adding keeps at most one ad in the list, so the getters'
                        // element 0 is always the newest.
                        mArrayUnifiedNativeAds.clear();//当前仅加载原生，所以清空全部
                        mArrayUnifiedNativeAds.add(unifiedNativeAd);
                        ++nNativeLoadedSuccessTimes;
                        ++nLoadNativeSuccessTimes;
                        SpUtils.setNativeAdsLoadedAdded();
                        // nLoadNativeSuccessTimes is shared with the exit loader, so this
                        // broadcast goes out only for the first native success of either slot. If
                        // that success comes while the app is in the background, it is never sent.
                        if(nLoadNativeSuccessTimes == 1){
                          if(GlobalSetting.isAppEnterBackground == false){
                              Intent intent = new Intent();
                              intent.setAction("ACTION_GET_NATIVE_ADS_SUCCESS");
                              context.sendBroadcast(intent);
                          }else {
                              FirebaseUtils.logEvent(context, "NATIVEADS_LOADED_OUTAPP_NOSEND");
                          }
                        }
                        FirebaseUtils.logEvent(context, "NEWADS_NATIVE_GETOK");
                        // Top or high fills mark the user RICH for native ads, and any other id
                        // marks them POOR.
                        if(mPackageConfigModel.NATIVE_TOP_ADS.equals(szNavId)){
                            FirebaseUtils.logEvent(context, "ADS_NATIVE_HOME_GET_TOP_OK");
                            SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE, DbViewModel.PV_ADS_TYPE_USER_RICH);
                        }else if(mPackageConfigModel.NATIVE_ADS_HIGH.equals(szNavId)){
                            FirebaseUtils.logEvent(context, "ADS_NATIVE_HOME_GET_HIGH_OK");
                            SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE, DbViewModel.PV_ADS_TYPE_USER_RICH);
                        }else{
                            FirebaseUtils.logEvent(context, "ADS_NATIVE_HOME_GET_DEF_OK");
                            SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE, DbViewModel.PV_ADS_TYPE_USER_POOR);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        //加载失败的话，最多重试3次
                        ++nOriginRetryTimes;
                        // Up to three failures, counted across tier steps, may trigger a request.
                        // Codes other than 3 are logged and not retried.
                        if (nOriginRetryTimes <= MAX_RETRY_TIMES) {
                            Log.i(TAG, "加载原生广告失败，重试:" + nOriginRetryTimes+ "errCode:" + errorCode);
                            if (3 == errorCode) {
                                if(mPackageConfigModel.NATIVE_TOP_ADS.equals(szNavId)){
                                    FirebaseUtils.logEvent(context, "ADS_NATIVE_GET_TOP_FAIL");
                                    loadOriginAdLoad(context,mPackageConfigModel.NATIVE_ADS_HIGH);
                                }else if(mPackageConfigModel.NATIVE_ADS_HIGH.equals(szNavId)){
                                    FirebaseUtils.logEvent(context, "ADS_NATIVE_GET_HIGH_FAIL");
                                    loadOriginAdLoad(context,mPackageConfigModel.NATIVE_ADS_DEFAULT);
                                }else {
                                    FirebaseUtils.logEvent(context, "ADS_NATIVE_GET_DEF_FAIL");
                                }
                            }else {
                                FirebaseUtils.logEvent(context, "ADS_NATIVE_GET_ADS_FAILED_NOUSE");
                            }
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        FirebaseUtils.logEvent(context, "ADS_NATIVE_CLICK");
                    }
                })
                .build();
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdLoader.loadAd(adRequest);
    }

    /**
     * Same flow as loadOriginAdLoad for the exit slot, using the exit tier ids and its own
     * counters, loader and list.
     */
    public void loadOriginAdLoadForExit(final Context context, final String szNavId) {
        FirebaseUtils.logEvent(context, "NEWADS_NATIVEEXIT_REQ");
        mAdLoaderForExit = new AdLoader.Builder(context, szNavId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(
                            UnifiedNativeAd unifiedNativeAd) {
                        Log.i("MobileAdsService", "load origin ads finished");
                        szCurrentUnifiedNativeExitAdUnitId = szNavId;
                        mOriginRetryTimesForExit = 0;
                        mArrayUnifiedNativeAdsForExit.clear();//当前仅加载原生，所以清空全部
                        mArrayUnifiedNativeAdsForExit.add(unifiedNativeAd);
                        ++nNativeExitLoadedSuccessTimes;
                        ++nLoadNativeSuccessTimes;
                        SpUtils.setNativeAdsLoadedAdded();
                        // The exit-specific broadcast is sent once, on the first exit success. It
                        // is sent even when the app is in the background.
                        if(nNativeExitLoadedSuccessTimes == 1) {
                            Intent intent = new Intent();
                            intent.setAction("ACTION_GET_EXIT_ADS_SUCCESS");
                            context.sendBroadcast(intent);
                        }
                        // The shared first-success broadcast can come from here when the exit slot
                        // finishes before the normal slot.
                        if(nLoadNativeSuccessTimes == 1){
                            if(GlobalSetting.isAppEnterBackground == false){
                                Intent intent = new Intent();
                                intent.setAction("ACTION_GET_NATIVE_ADS_SUCCESS");
                                context.sendBroadcast(intent);
                            }else {
                                FirebaseUtils.logEvent(context, "NATIVEADS_LOADED_OUTAPP_NOSEND");
                            }
                        }
                        FirebaseUtils.logEvent(context, "NEWADS_NATIVEEXIT_GETOK");
                        // Only the exit default id marks the user POOR; any other exit id marks
                        // them RICH.
                        if(mPackageConfigModel.NATIVE_ADS_FOR_EXIT.equals(szNavId)){
                            SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_LEVEL_NATIVE_EXIT, DbViewModel.PV_ADS_TYPE_USER_POOR);
                        }else{
                            SpUtils.setUserAdsType(DbViewModel.PN_ADS_LEVEL_LEVEL_NATIVE_EXIT, DbViewModel.PV_ADS_TYPE_USER_RICH);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        //加载失败的话，最多重试3次
                        ++mOriginRetryTimesForExit;
                        // Same three-failure cap as the normal slot. No-fill moves top to high to
                        // the exit default, and other codes end the chain without any event.
                        if (mOriginRetryTimesForExit <= MAX_RETRY_TIMES) {
                            Log.i(TAG, "加载原生广告失败，重试:" + mOriginRetryTimesForExit+ "errCode:" + errorCode);
                            if (3 == errorCode) {
                                if(mPackageConfigModel.NATIVE_ADS_TOP_FOR_EXIT.equals(szNavId)){
                                    FirebaseUtils.logEvent(context, "ADS_NATIVE_EXITAPP_GET_TOP_FAIL");
                                    loadOriginAdLoadForExit(context,mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT);
                                }else if(mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT.equals(szNavId)){
                                    FirebaseUtils.logEvent(context, "ADS_NATIVE_EXITAPP_GET_HIGH_FAIL");
                                    loadOriginAdLoadForExit(context,mPackageConfigModel.NATIVE_ADS_FOR_EXIT);
                                }else {
                                    FirebaseUtils.logEvent(context, "ADS_NATIVE_EXITAPP_GET_DEF_FAIL");
                                }
                            }
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        FirebaseUtils.logEvent(context, "ADS_NATIVE_EXIT_CLICK");
                    }
                })
                .build();
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdLoaderForExit.loadAd(adRequest);
    }
}
