/*
 * Sets up process-wide state at startup: attachBaseContext gives WebView a per-process data
 * directory on Android 9 and later, and onCreate stores the static context, records user flags
 * from whether the "base" database exists, and logs locale events. It then readies the database
 * before initAppData loads ads, VIP flags and billing, and starts the download and networking
 * libraries. A lifecycle callback counts started activities so GlobalSetting knows when the app is
 * in the background.
 */
package com.belraria.videodownloader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.liulishuo.filedownloader.FileDownloader;
import org.xutils.x;

import com.google.android.gms.ads.AdActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belraria.videodownloader.pay.BillingSubscribe;
import com.belraria.videodownloader.pay.SubscribeJsonUtils;
import com.belraria.videodownloader.utils.DbHelper;
import com.belraria.videodownloader.utils.FileUtils;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ConstValue;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application
{
    /**
     * Set in onCreate, so getContext returns null before then, including during attachBaseContext.
     */
    public static Context mCtx;

    public static Context getContext()
    {
        return mCtx;
    }

    /**
     * Activities started minus activities stopped; reaching 0 marks the app as backgrounded.
     */
    public int nActivityCount = 0;

    public static BillingSubscribe mBillingSubscribe;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The suffix must be set before any WebView is used in this process, which is why it runs
        // this early rather than in onCreate.
        configWebViewCacheDirWithAndroidP(base);
    }

    private void configWebViewCacheDirWithAndroidP(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            String packageName = getPackageName();
            // The main process is named after the package, so only secondary processes get their
            // own WebView data directory; from Android 9 on, processes may not share one.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Finds this process by matching its pid among the running app processes; when none matches,
     * the fixed fallback string is returned, which differs from the package name and so becomes
     * the suffix.
     */
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return "processins";
    }

    /**
     * Runs from onCreate after mCtx is set and DbHelper.initDb() has run, so its stored-parameter
     * reads follow database setup.
     */
    private void initAppData()
    {
        FirebaseUtils.logEvent(mCtx, "APP_LAUNCH");

        // The path is written only when missing or empty, so a path stored earlier survives
        // restarts.
        if(TextUtils.isEmpty(DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_VIDEO_SAVED_PATH)))
        {
            DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_VIDEO_SAVED_PATH, Utility.getDir());
        }

        String lang = Locale.getDefault().getLanguage();
        FirebaseAnalytics.getInstance(mCtx).setUserProperty("USER_LANGUAGE", lang);

        GlobalSetting.isVip = SubscribeJsonUtils.isSubscribeSuccess(mCtx);
        GlobalSetting.isFreeVip = SpUtils.getHasShowedGetAFreeGiftDialog();

        GoogleAdsUtils.getInstance().initAds(this);

        //load ads home
        String nativeTypeHomeService = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE);
        // Any other stored type, null included, falls back to the high ad unit; the exit ad below
        // is chosen the same way.
        if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(nativeTypeHomeService)) {
            GoogleAdsUtils.getInstance().loadOriginAdLoad(this, GoogleAdsUtils.mPackageConfigModel.NATIVE_TOP_ADS);
        } else {
            GoogleAdsUtils.getInstance().loadOriginAdLoad(this, GoogleAdsUtils.mPackageConfigModel.NATIVE_ADS_HIGH);
        }

        //load ad exit
        String nativeTypeExitApp = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_LEVEL_NATIVE_EXIT);
        if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(nativeTypeExitApp)) {
            //load top
            GoogleAdsUtils.getInstance().loadOriginAdLoadForExit(this, GoogleAdsUtils.mPackageConfigModel.NATIVE_ADS_TOP_FOR_EXIT);
        } else {
            //load high
            GoogleAdsUtils.getInstance().loadOriginAdLoadForExit(this, GoogleAdsUtils.mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT);
        }


        FirebaseUtils.logEvent(this, "ADS_NATIVE_HOME_GET");
        FirebaseUtils.logEvent(this, "ADS_NATIVE_EXITAPP_GET");

        if(PackageConfigUtils.isPackage3()) {
            mBillingSubscribe = BillingSubscribe.sharedInstance(mCtx);
            mBillingSubscribe.initBillingManager(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mCtx must be set before the helpers below that receive it.
        mCtx = this;

        x.Ext.init(this);

        //判断是否是老用户
        if(SpUtils.getIsOldUser(mCtx) == -1)
        {
            // -1 means the flag was never stored; it is then decided once, as 1 if the "base"
            // database file exists and 0 otherwise, and later launches keep that value.
            File file = x.app().getDatabasePath("base");
            if (file == null || !file.exists()) {
                SpUtils.setIsOldUser(mCtx,0);
            } else {
                SpUtils.setIsOldUser(mCtx,1);
            }
        }

        //每次初始化的时候判断一次
        if(!FileUtils.isFileExists(x.app().getDatabasePath("base").getAbsolutePath())){
            // Only ever set to true here, on any launch where the database file is absent; nothing
            // here clears it.
            SpUtils.setValue(ConstValue.KEY_NEW_USER_20231130, true);
        }

        //for firebase: language code
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        Bundle bundle = new Bundle();
        bundle.putString("language", language);
        FirebaseUtils.logEvent(mCtx, "GET_LANGUAGE_CODE", bundle);

        //for firebase: country code
        String country = locale.getCountry();
        Bundle bundle2 = new Bundle();
        bundle2.putString("country", country);
        FirebaseUtils.logEvent(mCtx, "GET_COUNTRY_CODE", bundle2);

        DbHelper.initDb();
        initAppData();

        GlobalSetting.COOKIE_INS = SpUtils.getInsCookie(this);

        FileDownloader.setup(this);

        AndroidNetworking.initialize(getApplicationContext());

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // The next activity starts before the previous one stops, so switching screens
                // never drops the count to 0; e.g. A starts (1), B starts (2), A stops (1).
                nActivityCount++;
                GlobalSetting.isAppEnterBackground = false;

                // The ad SDK's full-screen AdActivity is kept in GlobalSetting.activityRewardAds
                // whenever one starts.
                if(activity instanceof AdActivity )
                {
                    GlobalSetting.activityRewardAds = activity;
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Holds the most recently resumed activity; none of these callbacks clears it on
                // pause or destroy.
                GlobalSetting.activityCurrent = activity;
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                nActivityCount--;
                // Only the last stop switches the app to background and allows an open ad again.
                if(nActivityCount == 0)
                {
                    GlobalSetting.isAppEnterBackground = true;
                    GlobalSetting.isCanShowOpenAds = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }
}
