// Stand-in for Google Mobile Ads 19.x (not served here): no ad ever fills.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
    public void onAdClosed() {
    }

    /** Deprecated in 19.x, still called (before the LoadAdError variant). */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    /** The listener as set when the result is delivered (apps may set it after loadAd). */
    interface Holder {
        AdListener get();
    }

    /** A load's result: no fill, reported later on the main thread. */
    static void postNoFill(final Holder holder) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = holder.get();
            if (l != null) {
                l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                l.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN));
            }
        });
    }
}
