/*
 * Placeholder updater that sets no badge; any call to updateBadge throws an Exception whose
 * message marks the vendor as unsupported.
 */
package app.badge;

import android.app.Application;
import android.app.Notification;

import androidx.annotation.NonNull;

public class VivoBadgeUpdater implements BadgeUpdater {
    public VivoBadgeUpdater() {

    }

    @Override
    public Notification updateBadge(@NonNull Application context, Notification notification, int count) throws Exception {
        throw new Exception("not support : vivo");
    }
}
