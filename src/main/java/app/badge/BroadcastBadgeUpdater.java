/*
 * Publishes the badge count as a broadcast that carries the count, this package name and the
 * launcher class name from BadgeHelper, and returns the notification unchanged. If no broadcast
 * receiver resolves the intent, nothing is sent and an exception is thrown instead.
 */
package app.badge;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

import java.util.List;

public class BroadcastBadgeUpdater implements BadgeUpdater {
    @Override
    public Notification updateBadge(@NonNull Application context, Notification notification, int count) {
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", BadgeHelper.getInstance().getLauncherClassName(context));
            // only broadcast when some receiver can handle the intent
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            // A null result and an empty list both count as unresolved.
            boolean unresolved = receivers == null || receivers.size() == 0;
            if(unresolved)
                throw new Exception("unable to resolve intent: " + intent.toString());
            else
                context.sendBroadcast(intent);
            return notification;
        } catch (Throwable t) {
            // The unresolved-intent Exception lands here too and leaves unchecked, even though
            // updateBadge declares no throws clause.
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
