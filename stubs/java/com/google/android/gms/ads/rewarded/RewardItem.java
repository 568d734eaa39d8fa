// Stand-in for Google Mobile Ads 19.x (not served here): no ad ever fills, so no reward is ever earned.
package com.google.android.gms.ads.rewarded;

/**
 * No getType or getAmount here, unlike the SDK's.
 */
public interface RewardItem {
}
