/*
 * Logs a named analytics event, with an optional Bundle of parameters, to Firebase Analytics and
 * to logcat under the FIREBASE tag; the two-argument form passes a null bundle.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils{
    public static void logEvent(Context context,String key)
    {
        logEvent(context,key,null);
    }

    public static void logEvent(Context context,String key,Bundle bundle)
    {
        Log.i("FIREBASE", "ParamKey:"+key);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(key,bundle);

        // A resolve-failure key also calls SpUtils.setTriggerResolveFail after the event is
        // logged.
        if("ERROR_RESOLVE_FAILED".equals(key)
                || "ERROR_RESOLVE_FAILED".equals(key))
        {
            SpUtils.setTriggerResolveFail();

        }
    }
}
