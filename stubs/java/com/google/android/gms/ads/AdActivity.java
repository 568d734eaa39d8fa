// Stand-in for Google Mobile Ads 19.x (not served here): the SDK's full-screen ad activity, never started since no ad fills.
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {
}
