/*
 * Contract for launcher badge setters: take a count, then return the notification or throw.
 */
package app.badge;

import android.app.Application;
import android.app.Notification;

import androidx.annotation.NonNull;

public interface BadgeUpdater {
    Notification updateBadge(@NonNull Application application, Notification notification, int count) throws Exception;
}
