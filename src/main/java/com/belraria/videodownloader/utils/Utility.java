/*
 * Groups stateless static helpers that the rest of the app calls directly. The string, int and
 * long conversions turn null or bad input into "", 0 or 0L instead of throwing. The URL checks
 * build on them, so a null URL gives false, and embedUrl hands it back unchanged. getSavedDir
 * reads the chosen folder from DbViewModel's settings and falls back to getDir. Every toast helper
 * except toastMakeSystem goes through toastMake.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belraria.videodownloader.BuildConfig;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import java.io.File;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small static helpers: null-safe conversions, screen metrics, save folder, device info, URL
 * checks, soft keyboard and toasts.
 */
public class Utility {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getSafeString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * A number's int value, else the trimmed text parsed as int; 0 when it is no int.
     */
    public static int getSafeInt32(Object obj) {
        // Numbers are truncated, not parsed, so 3.9 gives 3. The text "3.9" is no int and gives 0,
        // as do null and a blank string after trimming.
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        try {
            return Integer.parseInt(getSafeString(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getSafeLong(String str) {
        try {
            // Out-of-range text such as "9223372036854775808" also throws NumberFormatException,
            // so it gives 0L as well.
            return Long.parseLong(getSafeString(str).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 1dp at density 1.5 is 1.5 + 0.5
        // = 2.0, giving 2 rather than 1.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Reads the platform's own dimen from the system resources. A result of 0 means no such
        // resource was found.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    public static String getGUID() {
        // Dropping the dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The default save folder under DCIM, created if missing.
     */
    public static String getDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM"
                + File.separator + "DownloaderForInstagram");
        // The result of mkdirs is not checked, and the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The save folder chosen in the settings, or getDir() when none is set.
     */
    public static String getSavedDir() {
        String path = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_VIDEO_SAVED_PATH);
        if (isNullOrEmpty(path)) {
            return getDir();
        }
        // A chosen folder is created on demand, as getDir does for the default one.
        new File(path).mkdirs();
        return path;
    }

    public static String getNativeLangCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // If the package lookup fails for any reason, the version name compiled into the build
            // is used instead.
            return BuildConfig.VERSION_NAME;
        }
    }

    /**
     * Device, system and app details in one line, e.g. for feedback.
     */
    public static String getAllBuildInformation() {
        return "brand:" + Build.BRAND
                + ",model:" + Build.MODEL
                + ",device:" + Build.DEVICE
                + ",manufacturer:" + Build.MANUFACTURER
                + ",sdk:" + Build.VERSION.SDK_INT
                + ",release:" + Build.VERSION.RELEASE
                + ",app:" + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")"
                + ",flavor:" + BuildConfig.FLAVOR
                + ",lang:" + Locale.getDefault().toString();
    }

    public static boolean isEnLanguageCode() {
        // Only the language part counts, so a default locale of en_GB or en_US gives true.
        return getNativeLangCode().startsWith("en");
    }

    /**
     * Whether the SIM country, or else the network country, is the US.
     */
    public static boolean isUSArea() {
        TelephonyManager tm = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        // The SIM country comes first. The network country is used only when the SIM gives none,
        // with null read as empty.
        String country = getSafeString(tm.getSimCountryIso());
        if (isNullOrEmpty(country)) {
            country = getSafeString(tm.getNetworkCountryIso());
        }
        // The comparison ignores case, so "US" and "us" both match.
        return "us".equalsIgnoreCase(country);
    }

    public static boolean isInstallSomeApp(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInsUrl(String url) {
        // The URL is lowercased first, so the host match ignores case. A host followed by a slash
        // qualifies wherever it appears in the text.
        String lower = getSafeString(url).toLowerCase();
        return lower.contains("instagram.com/") || lower.contains("instagr.am/");
    }

    public static boolean isFacebookUrl(String url) {
        String lower = getSafeString(url).toLowerCase();
        return lower.contains("facebook.com/") || lower.contains("fb.watch/") || lower.contains("fb.com/");
    }

    public static boolean isSupportUrl(String url) {
        return isInsUrl(url) || isFacebookUrl(url);
    }

    /**
     * Unlike isInsUrl, this match is case-sensitive and needs the instagram.com host, so an
     * instagr.am link gives false.
     */
    public static boolean isStoriesUrl(String url) {
        return getSafeString(url).contains("instagram.com/stories");
    }

    public static boolean isReelUrl(String url) {
        return getSafeString(url).contains("instagram.com/reel");
    }

    /**
     * The embed page of an Instagram post, reel or tv URL, keeping its kind (p, reel, tv); other
     * URLs come back unchanged.
     */
    public static String embedUrl(String url) {
        Matcher matcher = Pattern.compile("instagram\\.com/(?:[^/?#]+/)?(p|reels?|tv)/([A-Za-z0-9_-]+)")
                .matcher(getSafeString(url));
        if (!matcher.find()) {
            return url;
        }
        return "https://www.instagram.com/" + matcher.group(1).replace("reels", "reel") + "/" + matcher.group(2) + "/embed/captioned/";
    }

    public static void hiddenInput(Context ctx, EditText editText) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both null checks make this do nothing when the service or the field is missing.
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showInput(Context ctx, EditText editText) {
        // Focus is requested first because showSoftInput acts on the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A toast at gravity; at the bottom it is lifted 64dp.
     */
    public static void toastMake(Context ctx, String msg, int duration, int gravity) {
        Toast toast = Toast.makeText(ctx, msg, duration);
        // Only an exact Gravity.BOTTOM gets the 64dp lift, e.g. 128px at density 2. Combined
        // gravities such as BOTTOM | CENTER_HORIZONTAL get no offset.
        toast.setGravity(gravity, 0, gravity == Gravity.BOTTOM ? dip2px(ctx, 64f) : 0);
        toast.show();
    }

    public static void toastMakeError(Context ctx, String msg) {
        toastMake(ctx, msg, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void toastMakeSuccess(Context ctx, String msg) {
        toastMake(ctx, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void toastMakeSystem(Context ctx, String msg) {
        // Skips toastMake, so the toast keeps the platform's default position.
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
