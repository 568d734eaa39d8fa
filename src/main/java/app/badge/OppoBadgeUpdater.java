/*
 * Unsupported badge updater: updateBadge ignores its arguments and always throws an Exception
 * naming this vendor, so callers must catch it.
 */
package app.badge;

import android.app.Application;
import android.app.Notification;

import androidx.annotation.NonNull;

public class OppoBadgeUpdater implements BadgeUpdater {
    public OppoBadgeUpdater() {
    }

    @Override
    public Notification updateBadge(@NonNull Application context, Notification notification, int count) throws Exception {
        throw new Exception("not support : oppo");
    }
}
