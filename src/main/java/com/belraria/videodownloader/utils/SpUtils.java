/*
 * Persists app flags, counters and settings as key/value pairs in the default SharedPreferences,
 * and reads them back. Two methods instead keep a per-name ads type in the system parameters held
 * by DbViewModel. Most methods reach the preferences through MyApplication's context, while a few
 * take a Context from the caller. Every preference write in this class calls commit(), so it
 * reaches storage before the method returns. Most boolean flags start false and have only a setter
 * that turns them on, so they record that something happened at least once.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belraria.videodownloader.BuildConfig;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import java.util.Date;

/**
 * Static-only helper; all state lives in SharedPreferences or DbViewModel, not in fields, so
 * callers on any screen see the same values.
 */
public class SpUtils {

    /**
     * Stores value under pvName in DbViewModel's system parameters, and does nothing when the
     * stored value already equals it.
     */
    public static void setUserAdsType(String pvName, String value)
    {
        // value.equals(...) is called on the argument, so a null value throws NullPointerException
        // here before any lookup matters.
        if(value.equals(DbViewModel.sharedInstance().getParamValue(pvName)))
            return;

        DbViewModel.sharedInstance().updateSystemParam(pvName, value);
    }

    public static String getUserAdsType(String pvName)
    {
        // Reads the system parameter first; the preferences file is not involved for ads types.
        String res = DbViewModel.sharedInstance().getParamValue(pvName);
        // When Utility.isNullOrEmpty reports the stored value, the result falls back to
        // DbViewModel.PV_ADS_TYPE_USER_RICH, so callers never get a null or empty ads type back
        // from this path.
        if(Utility.isNullOrEmpty(res))
            res = DbViewModel.PV_ADS_TYPE_USER_RICH;
        return res;
    }

    /**
     * The field name and the key string differ; stored data is found by the string value, so
     * changing that string loses the saved old/new-user marker.
     */
    public static final String KEY_IS_OLD_USER_210828 = "KEY_IS_OLD_USER_20221116";

    public static final String KEY_IS_REWARD_ADS_FINISHED = "KEY_IS_REWARD_ADS_FINISHED";
    public static final String KEY_SELF_APP_ADS_NUM = "KEY_SELF_APP_ADS_NUM";
    public static final String KEY_SHOW_FULLSCREEN_ADS = "KEY_SHOW_FULLSCREEN_ADS";
    public static final String KEY_MERGE_VIDEO_URL = "KEY_MERGE_VIDEO_URL";
    public static final String KEY_AUTO_SHOW_FULLSCREEN_ADS = "KEY_AUTO_SHOW_FULLSCREEN_ADS";
    public static final String KEY_ALLOCK_CHARGING_LOCKSCREEN = "KEY_ALLOCK_CHARGING_LOCKSCREEN";
    public static final String KEY_BANNER_CONFIG = "KEY_BANNER_CONFIG";
    public static final String KEY_BANNER_CONFIG_IS_REQUEST_SUCCESS = "KEY_BANNER_CONFIG_IS_REQUEST_SUCCESS";
    public static final String KEY_BANNER_LOADING_SUCCESS = "KEY_BANNER_LOADING_SUCCESS";
    public static final String KEY_DOWNLOAD_TYPE = "KEY_DOWNLOAD_TYPE";
    public static final String KEY_GET_A_FREE_GIFT = "KEY_GET_A_FREE_GIFT";
    public static final String KEY_MON_CLIPBOARD = "KEY_MON_CLIPBOARD";
    public static final String KEY_BROWSE_FB_CLICKED = "KEY_BROWSE_FB_CLICKED";
    public static final String KEY_FIVE_STAR_CLICKED = "KEY_FIVE_STAR_CLICKED";
    public static final String KEY_DOWNLOAD_NOTIFY_SOUND = "KEY_DOWNLOAD_NOTIFY_SOUND";
    public static final String KEY_FULL_ADS_LOADED_COUNT = "KEY_FULL_ADS_LOADED_COUNT";
    public static final String KEY_FULL_ADS_SHOW_COUNT = "KEY_FULL_ADS_SHOW_COUNT";
    public static final String KEY_NATIVE_ADS_LOADED_COUNT= "KEY_NATIVE_ADS_LOADED_COUNT";
    public static final String KEY_NATIVE_ADS_SHOWED_COUNT= "KEY_NATIVE_ADS_SHOWED_COUNT";

    public static final String KEY_IS_FIRST = "KEY_IS_FIRST";
    public static final String KEY_RATE_US_UI = "KEY_RATE_US_UI";
    public static final String KEY_IS_FIRST_NEW = "KEY_IS_FIRST_NEW";
    //结果未知或关键词无法解析
    public static final String KEY_RESOLVERFAIL_OR_UNKNOWURL = "KEY_RESOLVERFAIL_OR_UNKNOWURL";
    public static final String KEY_EARNED_REWARD_GET_TIME = "KEY_EARNED_REWARD_GET_TIME";
    public static final String KEY_TRIGGER_RESOLVE_FAILED = "KEY_TRIGGER_RESOLVE_FAILED";
    //帐号
    public static final String KEY_INS_COOKIE = "KEY_INS_COOKIE";
    public static final String KEY_LUANCH_APP_TIMES = "KEY_LUANCH_APP_TIMES";
    public static final String KEY_SHOW_MENU_DOT = "KEY_SHOW_MENU_DOT";

    //提示登录
    public static final String KEY_HAS_SHOWED_LOGIN_DIALOG = "KEY_HAS_SHOWED_LOGIN_DIALOG";
    public static final String KEY_NEED_LOGIN_HAS_SHOWED = "KEY_NEED_LOGIN_HAS_SHOWED";

    public static final String KEY_HAS_CHECKED_URL = "KEY_HAS_CHECKED_URL";

    /**
     * Values written under KEY_DOWNLOAD_TYPE by setDownloadType; getDownloadType falls back to
     * DOWNLOAD_TYPE_INS_1 when nothing is stored.
     */
    public static final int DOWNLOAD_TYPE_INS_1 = 1;
    public static final int DOWNLOAD_TYPE_FACEBOOK = 2;
    public static final int DOWNLOAD_TYPE_TWITTER = 3;

    /**
     * Prefix only; the full key is this string followed by BuildConfig.VERSION_CODE.
     */
    public static final String KEY_NEW_VERSION_TIMES_ = "KEY_NEW_VERSION_TIMES_";

    /**
     * Valid values for KEY_RATE_US_UI; setRateUsUI caps anything above RATE_US_UI_2 and
     * getRateUsUI defaults to RATE_US_UI_1.
     */
    public static final int RATE_US_UI_1 = 1;
    public static final int RATE_US_UI_2 = 2;

    public static final String KEY_IS_SHOW_HOWTOUSE = "KEY_IS_SHOW_HOWTOUSE";

    /**
     * Stores any int without checking it against the DOWNLOAD_TYPE_ constants.
     */
    public static void setDownloadType(int type) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putInt(KEY_DOWNLOAD_TYPE, type).commit();
    }

    public static int getDownloadType() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt(KEY_DOWNLOAD_TYPE, DOWNLOAD_TYPE_INS_1);
    }

    public static void setMergeVideoUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putString(KEY_MERGE_VIDEO_URL, url).commit();
    }

    public static String getMergeVideoUrl() {
        // Returns an empty string, not null, when no merge URL has been saved.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(KEY_MERGE_VIDEO_URL, "");
    }

    /**
     * Records the current wall-clock time in milliseconds; getEarnedRewardIsFreeTime measures its
     * six-hour window from this value.
     */
    public static void setEarnedRewardGetTime() {
        Date date = new Date();
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putLong(KEY_EARNED_REWARD_GET_TIME, date.getTime()).commit();
    }

    public static void setNeedLoginDlgHasShowed() {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_NEED_LOGIN_HAS_SHOWED, true).commit();
    }

    public static boolean getNeedLoginDlgHasShowed() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_NEED_LOGIN_HAS_SHOWED, false);
    }

    public static void setHasShowedLoginDialog() {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_HAS_SHOWED_LOGIN_DIALOG, true).commit();
    }

    public static boolean getHasShowedLoginDialog() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_HAS_SHOWED_LOGIN_DIALOG, false);
    }

    /**
     * Defaults to false and only setIsRewardAdsFinished turns it on.
     */
    public static boolean getIsRewardAdsFinished() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_IS_REWARD_ADS_FINISHED, false);
    }

    public static void setIsRewardAdsFinished() {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_IS_REWARD_ADS_FINISHED, true).commit();
    }

    public static int getSelfAppAdsNum() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt(KEY_SELF_APP_ADS_NUM, 0);
    }

    /**
     * Despite the name, writes value as given rather than adding to the stored count; the caller
     * must pass the new total.
     */
    public static void setSelfAppAdsNumAdded(int value) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putInt(KEY_SELF_APP_ADS_NUM, value).commit();
    }

    /**
     * True only while less than six hours have passed since setEarnedRewardGetTime last ran.
     */
    public static boolean getEarnedRewardIsFreeTime() {
        long preTime = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getLong(KEY_EARNED_REWARD_GET_TIME, 0);
        // A missing time reads as 0 and gives false, so a user who never earned a reward is never
        // in the free period.
        if (preTime <= 0) return false;

        // 6 * 60 * 60 * 1000 = 21,600,000 milliseconds.
        final long RewardGetTime = 6 * 60 * 60 * 1000L;//6hour

        Date date = new Date();
        long mils = date.getTime();
        mils -= preTime;
        // Example: stored at time T and checked at T + 5 hours gives 18,000,000, below the limit,
        // so true; at T + 7 hours, 25,200,000 gives false. A clock set back before T makes the
        // difference negative and also yields true.
        if (mils < RewardGetTime) {
            return true;
        }

        return false;
    }

    /**
     * Uses the caller's context with no null fallback, unlike setInsCookie; returns an empty
     * string when no cookie is stored.
     */
    public static String getInsCookie(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_INS_COOKIE,"");
    }

    public static void setInsCookie(Context context,String cookie)
    {
        // Falls back to the application context so callers without a Context can still save the
        // cookie.
        if(context == null)
            context = MyApplication.getContext();

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_INS_COOKIE,cookie).commit();
    }

    /**
     * Count stored by setAppLuanchTimes; 0 when never written. The caller reads, increments and
     * writes it back itself.
     */
    public static int getAppLuanchTimes(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_LUANCH_APP_TIMES,0);
    }

    public static void setAppLuanchTimes(Context context,int times)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_LUANCH_APP_TIMES,times).commit();
    }

    /**
     * Defaults to true, so the dot shows until setHiddenMenuDot stores false; nothing in this
     * class sets it back to true.
     */
    public static boolean isNeedShowMenuDot()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_SHOW_MENU_DOT,true);
    }

    public static void setHiddenMenuDot()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_SHOW_MENU_DOT, false).commit();
    }

    public static void setRateUsUI(int ui)
    {
        // Only the upper bound is enforced: 5 is stored as 2, while 0 or a negative value is
        // stored unchanged.
        if(ui > RATE_US_UI_2)
        {
            ui = RATE_US_UI_2;
        }
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putInt(KEY_RATE_US_UI, ui).commit();
    }

    public static int getRateUsUI()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt(KEY_RATE_US_UI, RATE_US_UI_1);
    }

    public static boolean getResolveFailOrUnknowUrl()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_RESOLVERFAIL_OR_UNKNOWURL, false);
    }

    public static void setResolveFailOrUnknowUrl()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_RESOLVERFAIL_OR_UNKNOWURL, true).commit();
    }

    public static boolean getTriggerResolveFail()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_TRIGGER_RESOLVE_FAILED, false);
    }

    public static void setTriggerResolveFail()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_TRIGGER_RESOLVE_FAILED, true).commit();
    }

    public static boolean isFiveStarClicked()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_FIVE_STAR_CLICKED, false);
    }

    public static void setFiveStarClicked()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_FIVE_STAR_CLICKED, true).commit();
    }

    public static boolean getBrowseFbClicked()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_BROWSE_FB_CLICKED, false);
    }

    public static void setBrowseFbClicked()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_BROWSE_FB_CLICKED, true).commit();
    }

    public static boolean getHasShowedGetAFreeGiftDialog()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_GET_A_FREE_GIFT, false);
    }

    public static void setHasShowedGetAFreeGiftDialog()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_GET_A_FREE_GIFT, true).commit();
    }

    /**
     * Clipboard monitoring defaults to on until setIsMonClipboardOn(false) is called.
     */
    public static boolean getIsMonClipboard()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_MON_CLIPBOARD, true);
    }

    public static void setIsMonClipboardOn(boolean on)
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_MON_CLIPBOARD, on).commit();
    }

    /**
     * Notification sound on download defaults to on.
     */
    public static boolean getDownloadNotifySound()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_DOWNLOAD_NOTIFY_SOUND, true);
    }

    public static void setDownloadNotifySound(boolean on)
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_DOWNLOAD_NOTIFY_SOUND, on).commit();
    }


    /**
     * Returns -1 both for a null context and when no value has been stored yet, so -1 means not
     * yet decided.
     */
    public static int getIsOldUser(Context context)
    {
        // Returning -1 here also keeps setIsOldUser from writing when the context is null.
        if(context == null)
            return -1;

        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_IS_OLD_USER_210828, -1);
    }

    /**
     * True only for a stored 0; -1 and every other stored value give false.
     */
    public static boolean getIsNewUser(Context context)
    {
        return getIsOldUser(context) == 0;
    }

    /**
     * Write-once: the value is stored only while getIsOldUser still reports -1, so later calls
     * cannot change the first decision.
     */
    public static void setIsOldUser(Context context, int isOldUser)
    {
        if(context == null)
            return;

        if(getIsOldUser(context) == -1)
        {
            // The check above uses the caller's context, but the write goes through
            // MyApplication's context.
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putInt(KEY_IS_OLD_USER_210828, isOldUser).commit();
        }
    }

    /**
     * True until setNotFirstLuanch runs; KEY_IS_FIRST_NEW below is a separate flag with its own
     * setter, so the two are cleared independently.
     */
    public static boolean isFirstLuanch(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_FIRST, true);
    }

    public static void setNotFirstLuanch(Context context)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_FIRST, false).commit();
    }

    public static boolean isFirstLuanchNew(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_FIRST_NEW, true);
    }

    public static void setNotFirstLuanchNew(Context context)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_FIRST_NEW, false).commit();
    }



    /**
     * Defaults to true when no config has been stored.
     */
    public static boolean getBannerConfig()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_BANNER_CONFIG, true);
    }

    public static void setBannerConfig(boolean showAds)
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_BANNER_CONFIG, showAds).commit();
    }

    /**
     * Defaults to false; setAdBannerHasRequest only ever stores true.
     */
    public static boolean getAdBannerHasRequest()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_BANNER_CONFIG_IS_REQUEST_SUCCESS, false);
    }

    public static void setAdBannerHasRequest()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_BANNER_CONFIG_IS_REQUEST_SUCCESS, true).commit();
    }

    public static void setBannerLoadSuccess()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_BANNER_LOADING_SUCCESS, true).commit();
    }

    public static boolean getBannerLoadingSuccess()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_BANNER_LOADING_SUCCESS, false);
    }

    /**
     * Stores false under KEY_ALLOCK_CHARGING_LOCKSCREEN; the getter's default of true holds until
     * this runs.
     */
    public static void setKeyDisableChargingLockscreen()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_ALLOCK_CHARGING_LOCKSCREEN, false).commit();
    }

    public static boolean getKeyAllowChargingLockscreen()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_ALLOCK_CHARGING_LOCKSCREEN, true);
    }

    public static void setHasAutoShowFullScreenAds()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_AUTO_SHOW_FULLSCREEN_ADS, true).commit();
    }

    public static boolean getHasAutoShowFullScreenAds()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_AUTO_SHOW_FULLSCREEN_ADS, false);
    }

    public static void setHasShowFullScreenAds()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_SHOW_FULLSCREEN_ADS, true).commit();
    }

    public static boolean getHasShowFullScreenAds()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_SHOW_FULLSCREEN_ADS, false);
    }

    /**
     * The getter and setter both use the KEY_NEW_VERSION_TIMES_ prefix with this build's
     * VERSION_CODE, so another build starts the count again from 0.
     */
    public static void setShowNewVersionTimesAdded()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        // Read and write use the same composed key; the two calls are separate, so two callers at
        // once can both read the same count and store only one increment.
        int times = pref.getInt(KEY_NEW_VERSION_TIMES_ + BuildConfig.VERSION_CODE, 0);
        pref.edit().putInt(KEY_NEW_VERSION_TIMES_ + BuildConfig.VERSION_CODE, times + 1).commit();
    }

    /**
     * Returns 0 when the count for this VERSION_CODE has never been written.
     */
    public static int getNewVersionTimes()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        int times = pref.getInt(KEY_NEW_VERSION_TIMES_ + BuildConfig.VERSION_CODE, 0);
        return times;
    }

    /**
     * A getter despite its name: returns the stored full-screen ads loaded count, 0 if never
     * incremented.
     */
    public static int getFullAdsLoadedAdded()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return pref.getInt(KEY_FULL_ADS_LOADED_COUNT,0);
    }

    public static void setFullAdsLoadedAdded()
    {
        // Reads through the getter, then commits count + 1, so the stored count rises by exactly
        // one per call.
        int count = getFullAdsLoadedAdded();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        pref.edit().putInt(KEY_FULL_ADS_LOADED_COUNT,count + 1).commit();
    }

    /**
     * Count advanced by setFullAdsShowTimesAdded; 0 until the first call.
     */
    public static int getFullAdsShowTimes()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return pref.getInt(KEY_FULL_ADS_SHOW_COUNT,0);
    }

    public static void setFullAdsShowTimesAdded()
    {
        int count = getFullAdsShowTimes();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        pref.edit().putInt(KEY_FULL_ADS_SHOW_COUNT,count + 1).commit();
    }

    /**
     * Native ads loaded count, read back the same way as the full-screen counters; 0 when unset.
     */
    public static int getNativeAdsLoadedAdded()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return pref.getInt(KEY_NATIVE_ADS_LOADED_COUNT,0);
    }

    /**
     * Read-then-write increment of KEY_NATIVE_ADS_LOADED_COUNT.
     */
    public static void setNativeAdsLoadedAdded()
    {
        int count = getNativeAdsLoadedAdded();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        pref.edit().putInt(KEY_NATIVE_ADS_LOADED_COUNT,count + 1).commit();
    }

    /**
     * Native ads showed count; 0 when unset.
     */
    public static int getNativeAdsShowedAdded()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return pref.getInt(KEY_NATIVE_ADS_SHOWED_COUNT,0);
    }

    /**
     * Read-then-write increment of KEY_NATIVE_ADS_SHOWED_COUNT.
     */
    public static void setNativeAdsShowedAdded()
    {
        int count = getNativeAdsShowedAdded();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        pref.edit().putInt(KEY_NATIVE_ADS_SHOWED_COUNT,count + 1).commit();
    }

    /**
     * Defaults to false; setHasCheckedUrl only stores true.
     */
    public static boolean getHasCheckedUrl()
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(KEY_HAS_CHECKED_URL, false);
    }

    public static void setHasCheckedUrl()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(KEY_HAS_CHECKED_URL, true).commit();
    }

    /**
     * Uses the caller's context; no getter for KEY_IS_SHOW_HOWTOUSE appears in this class, so
     * other code must read it by key, for example through getValue.
     */
    public static void setIsShowHowToUse(Context context,boolean isshow)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_SHOW_HOWTOUSE, isshow).commit();
    }

    /**
     * Generic boolean write into the same preferences file as every named key above, so passing
     * one of those key constants overwrites that setting.
     */
    public static void setValue(String key,boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns false for a missing key; a key holding a non-boolean value, such as
     * KEY_DOWNLOAD_TYPE, makes getBoolean throw ClassCastException.
     */
    public static boolean getValue(String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(key, false);
    }
}
