/*
 * Static lookup from launcher package names to short vendor tags, filled when the class loads; the
 * public map stays mutable, and unknown packages map to null.
 */
package app.badge;

import java.util.HashMap;
import java.util.Map;

public class LauncherVendorMap {
    public static Map<String, String> launcherVendors;

    static {
        launcherVendors = new HashMap<>();
        launcherVendors.put("com.huawei.android.launcher", "huawei");
        launcherVendors.put("com.miui.home", "xiaomi");
        launcherVendors.put("com.sec.android.app.launcher", "samsung");
        launcherVendors.put("com.google.android.apps.nexuslauncher", "google");
    }
}
