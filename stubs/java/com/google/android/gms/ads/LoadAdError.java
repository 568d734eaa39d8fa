// Stand-in for Google Mobile Ads 19.x (not served here): no ad ever fills.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
