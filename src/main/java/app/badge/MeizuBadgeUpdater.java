/*
 * Badge updater for a launcher that is not supported: every call throws a checked Exception and
 * leaves the notification untouched.
 */
package app.badge;

import android.app.Application;
import android.app.Notification;

import androidx.annotation.NonNull;

public class MeizuBadgeUpdater implements BadgeUpdater {
    public MeizuBadgeUpdater() {
    }

    @Override
    public Notification updateBadge(@NonNull Application context, Notification notification, int count) throws Exception {
        throw new Exception("not support : meizu");
    }
}
