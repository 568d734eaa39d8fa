/*
 * Holds process-wide mutable state as public static fields that any class can read or overwrite:
 * the current activities, feature and ad flags, VIP status, counters, cached HTML and site
 * cookies. Nothing here synchronizes or persists these values, so they reset to these defaults
 * whenever the process restarts.
 */
package com.belraria.videodownloader.utils;

import android.app.Activity;

import com.belraria.videodownloader.activity.StoriesActivity;
import com.belraria.videodownloader.vo.PushExtraParamsModel;

public class GlobalSetting {
    public static String APPNAME = "videodownload";
    /**
     * A static Activity reference keeps that instance reachable until the field is reassigned or
     * set to null.
     */
    public static Activity activityCurrent;
    public static Activity activityRewardAds;
    public static PushExtraParamsModel pushExtraParamsModel;
    public static  boolean isAllowSelfAds = true;
    public static boolean isCanShowOpenAds = false;
    public static boolean isVip = false;
    public static StoriesActivity storiesActivity = null;
    public static boolean isClipMonServiceRunning = false;
    public static String szCurrentHtml="";
    public static boolean isNeedShowWhyToLogin = true;
    public static boolean isShowDownloadFullScreen = true;
    public static boolean isStartDownloadShowToast = false;
    public static boolean isFreeVip = false;
    public static int nDelayShowAdsMil = 1000;
    public static int appLaunchTimes = 0;
    public static boolean isFistGetFreeGift = false;
    public static boolean isBrowseDownload = false;
    public static String COOKIE_INS = "";
    public static String COOKIE_FACEBOOK = "";
    public static boolean isAppEnterBackground = false;
}
