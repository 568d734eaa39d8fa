/*
 * Checks the launcher-badge path of MyFirebaseMessagingService. resolves registers a fake
 * resolution in the shadow package manager, so a chosen package looks like the default home
 * launcher or like a receiver of the badge action; badges counts broadcasts that carry that
 * action. With one launcher package, a message with a notification sends a badge broadcast with
 * count 1 and the app's package name. With another, the chosen updater's failure is printed to
 * standard error, and no broadcast is sent for a notification message, a data-only message or a
 * new token.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.belraria.videodownloader.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

public class PushTest extends AppTest {
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private void resolves(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // The activity name is built from the package; isDefault marks it as the default match.
        info.activityInfo.name = pkg + ".Launcher";
        info.isDefault = true;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private long badges() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> BADGE.equals(i.getAction())).count();
    }

    @Test
    public void notificationSetsLauncherBadge() {
        resolves(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.sec.android.app.launcher");
        // The same launcher package is also registered for the badge action, so that broadcast can
        // be resolved.
        resolves(new Intent(BADGE), "com.sec.android.app.launcher");
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("sender", null, new RemoteMessage.Notification("New", "Read this")));
        Intent badge = shadowOf(app).getBroadcastIntents().stream().filter(i -> BADGE.equals(i.getAction())).findFirst().get();
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void vendorFailureIsPrintedAndOtherPathsSetNoBadge() {
        resolves(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.miui.home");
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Redirects standard error to capture what is printed; the finally block restores it so
        // later tests print normally.
        System.setErr(new PrintStream(printed, true));
        try {
            fcm.onMessageReceived(new RemoteMessage("sender", null, new RemoteMessage.Notification("New", "Read this")));
            fcm.onMessageReceived(new RemoteMessage("sender", Map.of("action", "navweb"), null));
            fcm.onNewToken("token-1");
        } finally {
            System.setErr(err);
        }
        // only the message with a notification reached the chosen updater, whose failure was printed
        assertEquals(printed.toString(), 2, printed.toString().split("Xiaomi phones must send notification").length);
        assertEquals(0, badges());
    }
}
