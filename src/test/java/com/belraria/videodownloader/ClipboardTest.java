/*
 * Runs the clipboard path end to end: starting MainActivity launches ClipboardMonService, copying
 * an Instagram link makes the service post notification 257, and tapping the notification's view
 * goes through MyReceiver back to MainActivity, which opens the download dialog for that link on
 * its URL tab. Robolectric only records a started service, so the test builds and starts it
 * itself. The service's global running flag is cleared in finally.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.utils.GlobalSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The clipboard monitor posts a notification for a copied link; its tap checks the link. */
public class ClipboardTest extends AppTest {
    @Test
    public void copiedLinkNotifiesAndTapChecksIt() throws Exception {
        // The post must exist on the local Instagram server so the link resolves and the download
        // dialog can appear.
        post("CLP1", "dave", "copied", "1.jpg");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // the app start starts the monitor (KEY_MON_CLIPBOARD is on by default)
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardMonService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers its start command (flags 0, start id 1), which records
        // alone would never do.
        Robolectric.buildService(ClipboardMonService.class, started).create().startCommand(0, 1);
        // Starting on another tab shows that the tap, not the initial state, puts the URL tab in
        // front.
        main.tab_layout.setSelectIndex(3);
        try {
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            ShadowNotificationManager notifications = shadowOf(manager);
            String url = "https://www.instagram.com/p/CLP1/";
            // the listener is added by the service's own thread: copy until it hears
            waitFor(() -> {
                // Set again on every turn, since a copy made before the listener exists is never
                // heard.
                clipboard.setPrimaryClip(ClipData.newPlainText("", url));
                return notifications.getNotification(257) != null;
            });
            Notification notification = notifications.getNotification(257);
            manager.cancelAll();
            // After cancelAll, copying plain text that is not a link must post no new
            // notification.
            clipboard.setPrimaryClip(ClipData.newPlainText("", "just some text"));
            assertNull(notifications.getNotification(257));

            // the tap on the card: its PendingIntent goes to MyReceiver, which opens MainActivity
            FrameLayout parent = new FrameLayout(main);
            // The notification's RemoteViews are inflated into real views so the container's click
            // can fire its PendingIntent.
            notification.contentView.apply(main, parent).findViewById(R.id.ll_container).performClick();
            // Gives the broadcast time to reach MyReceiver, which then starts the activity.
            settle(200);
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            // Delivered to the running activity as a new intent, matching the CLEAR_TOP and
            // SINGLE_TOP flags MyReceiver sets.
            controller.newIntent(open);
            waitFor(() -> main.mUrlFragment.mDialogDownload != null && main.mUrlFragment.mDialogDownload.isShowing());
            assertSame(main.mUrlFragment, main.tab_layout.getCurrentTabItem().baseFragment);
            assertEquals(url, main.mUrlFragment.et_url.getText().toString());
        } finally {
            // The flag is static, so leaving it set would carry over into later tests in the same
            // JVM.
            GlobalSetting.isClipMonServiceRunning = false;
        }
    }
}
