/*
 * Finds the app that answers the HOME intent, turns that launcher's package into a vendor key
 * through LauncherVendorMap.launcherVendors, and hands the notification and count to the
 * BadgeUpdater made for that vendor. Each update call resolves the launcher again and builds a new
 * updater, so a change of default launcher takes effect on the next call.
 */
package app.badge;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Picks the badge updater for the current default launcher; unknown launchers get the broadcast.
 */
public class BadgeHelper {
    /**
     * Created eagerly; the class keeps no state, so every caller shares this one instance.
     */
    private static final BadgeHelper instance = new BadgeHelper();

    public static BadgeHelper getInstance() {
        return instance;
    }

    /**
     * Gives the class name of the activity this package's launch intent opens, or null when the
     * package has no launch intent or that intent names no component.
     */
    public String getLauncherClassName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    public Notification update(Application app, Notification notification, int count) throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = app.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        // A null ResolveInfo or activityInfo leaves vendor null, which none of the vendor checks
        // match, so the broadcast updater handles it.
        String vendor = info == null || info.activityInfo == null ? null
                : LauncherVendorMap.launcherVendors.get(info.activityInfo.packageName);
        BadgeUpdater updater;
        if ("xiaomi".equals(vendor)) {
            updater = new XiaomiBadgeUpdater();
        } else if ("meizu".equals(vendor)) {
            updater = new MeizuBadgeUpdater();
        } else if ("oppo".equals(vendor)) {
            updater = new OppoBadgeUpdater();
        } else if ("vivo".equals(vendor)) {
            updater = new VivoBadgeUpdater();
        } else {
            updater = new BroadcastBadgeUpdater();
        }
        // The updater's result is returned as is, and any exception it throws goes to the caller.
        return updater.updateBadge(app, notification, count);
    }
}
