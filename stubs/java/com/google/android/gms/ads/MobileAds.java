// Stand-in for Google Mobile Ads 19.x (not served here): no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /** Deprecated in 19.x; nothing to start here. */
    @Deprecated
    public static void initialize(Context context, String applicationCode) {
    }
}
