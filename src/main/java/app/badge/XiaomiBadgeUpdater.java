/*
 * Sets the badge by writing the count into the notification itself: reflection reads its
 * extraNotification field and calls setMessageCount(count) on that object. A null notification, or
 * a notification class lacking that field or method, ends in a thrown exception.
 */
package app.badge;

import android.app.Application;
import android.app.Notification;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XiaomiBadgeUpdater implements BadgeUpdater {
    @Override
    public Notification updateBadge(@NonNull Application context, Notification notification, int count) throws Exception {
        if (notification == null){
            throw new Exception("Xiaomi phones must send notification");
        } else {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        }
        return notification;
    }
}
