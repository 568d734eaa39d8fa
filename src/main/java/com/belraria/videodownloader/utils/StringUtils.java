package com.belraria.videodownloader.utils;

import android.content.Context;

/**
 * Looks up string resources by name.
 */
public class StringUtils {

    /**
     * The string resource called name, or "" when there is none.
     */
    public static String getRsString(Context ctx, String name) {
        // getIdentifier gives 0 for an unknown name, which becomes "" rather than an exception.
        int resId = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return resId == 0 ? "" : ctx.getResources().getString(resId);
    }
}
