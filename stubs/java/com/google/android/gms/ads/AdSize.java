// Stand-in for Google Mobile Ads 19.x (not served here): no ad ever fills.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
