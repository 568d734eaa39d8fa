/*
 * Drives two downloads end to end through MainActivity and checks what each one leaves behind. A
 * single-video post and a two-image post are prepared. Each link is pasted into the download
 * dialog, a row is tapped, and the test waits for the history model to report that it has
 * finished. It then compares the written bytes with the source files and checks the stored history
 * row, the success counter and the importance of the notification channel, which follows the sound
 * switch. The two downloads share state, so the counter goes from 1 to 2 and the first item moves
 * to history row 1. Last, the notification intents are replayed through SplashActivity into
 * MainActivity.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.DialogDownload;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

/**
 * A post link from the clipboard, Download on the home tab, the dialog, the files written;
 * the notifications' channel by the sound switch, and what a tap on them opens.
 */
public class PasteLinkTest extends DownloadAppTest {
    @Test
    public void videoAndCarouselAreDownloaded() throws Exception {
        // post returns a folder that holds the named media files, so the expected bytes are later
        // read as children of it.
        File video = post("Vid1", "alice", "sunset #beach", "1.mp4");
        File carousel = post("Car1", "bob", "two photos", "1.jpg", "2.jpg");
        startMain();

        DialogDownload dialog = pasteToDialog("https://www.instagram.com/p/Vid1/");
        assertEquals("alice", ((TextView) dialog.mView.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(1, ((ListView) dialog.mView.findViewById(R.id.lv_items)).getAdapter().getCount());
        // The video post's only row shows the quality label "480P".
        assertEquals("480P", ((TextView) row(dialog, 0).findViewById(R.id.tv_quality)).getText().toString());
        row(dialog, 0).findViewById(R.id.ll_container).performClick();
        // New items go to the front of the list: after the second download the carousel is at
        // index 0 and this video is history row 1.
        VideoHistoryModel model = main.mDownloadFragment.mArrayDatas.get(0);
        // The condition reads this in-memory model; the database copy is checked on its own just
        // below.
        waitFor(() -> model.is_download_finished == 1);
        assertArrayEquals(Files.readAllBytes(new File(video, "1.mp4").toPath()), Files.readAllBytes(new File(model.local_file_path).toPath()));
        VideoHistoryModel stored = DbViewModel.sharedInstance().videoHistoryById(model.history_id);
        assertEquals(1, stored.is_download_finished);
        assertEquals("https://www.instagram.com/p/Vid1/", stored.origin_url);
        // The success counter is 1 after the first download and reaches 2 after the second, at the
        // later check of the same parameter.
        assertEquals(1, DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES));
        // the sound switch is on by default: the finished notification goes to the channel with a sound
        Notification done = notification(n -> app.getString(R.string.has_saved_video).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager().getNotificationChannel(done.getChannelId()).getImportance());
        // The URL tab's front item is the same history entry, and its container is shown.
        assertEquals(model.history_id, main.mUrlFragment.mArrayDatas.get(0).history_id);
        assertEquals(View.VISIBLE, main.mUrlFragment.ll_item_container.getVisibility());

        // With the sound switch off, the second finished notification must land on an
        // IMPORTANCE_LOW channel.
        SpUtils.setDownloadNotifySound(false);
        dialog = pasteToDialog("https://www.instagram.com/p/Car1/");
        // A carousel post gives two rows; tapping the second one still saves both images, as the
        // two-entry path list below shows.
        assertEquals(2, ((ListView) dialog.mView.findViewById(R.id.lv_items)).getAdapter().getCount());
        row(dialog, 1).findViewById(R.id.ll_container).performClick();
        // the progress notification, taken before the finished one replaces it
        Notification progress = null;
        // Runs the main looper one task at a time for up to 20 seconds and stops as soon as an
        // ongoing notification exists. It is caught before the finished notification replaces it.
        // If none appears, progress stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 20000; progress == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progress = notification(n -> (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        }
        // Copies the saved intent now, because that notification is replaced before its tap is
        // replayed at the end.
        Intent progressIntent = new Intent(shadowOf(progress.contentIntent).getSavedIntent());
        VideoHistoryModel set = main.mDownloadFragment.mArrayDatas.get(0);
        waitFor(() -> set.is_download_finished == 1);
        Notification silent = notification(n -> app.getString(R.string.has_saved_image).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager().getNotificationChannel(silent.getChannelId()).getImportance());
        // A multi-file item keeps its files in one comma-separated path, here in the order 1.jpg
        // then 2.jpg.
        String[] paths = set.local_file_path.split(",");
        assertEquals(2, paths.length);
        assertArrayEquals(Files.readAllBytes(new File(carousel, "1.jpg").toPath()), Files.readAllBytes(new File(paths[0]).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(carousel, "2.jpg").toPath()), Files.readAllBytes(new File(paths[1]).toPath()));
        assertEquals(2, DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES));
        View row = historyRow(1);
        assertEquals("alice", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        // A finished row hides its circular progress view.
        assertEquals(View.GONE, row.findViewById(R.id.circle_progress).getVisibility());

        // a tap on the finished notification: the splash, then the History tab with the item's preview
        main.tab_layout.setSelectIndex(0);
        // Clears activities started earlier so that the next started activity is the one the
        // notification's intent opened.
        shadowOf(app).clearNextStartedActivities();
        done.contentIntent.send();
        Intent preview = openFromNotification(shadowOf(app).getNextStartedActivity());
        assertEquals(MultiplyPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(model.history_id, ((VideoHistoryModel) preview.getSerializableExtra("videoHistory")).history_id);
        // the progress notification's tap: the History tab only
        main.tab_layout.setSelectIndex(0);
        // The progress notification switches to the History tab but starts no further activity, so
        // nothing is returned.
        assertNull(openFromNotification(progressIntent));
    }

    /** Runs the splash with the notification's intent, hands its start on to MainActivity; what MainActivity started. */
    private Intent openFromNotification(Intent toSplash) {
        // The notification always opens SplashActivity first, which then starts MainActivity.
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // Delivers the intent to the existing MainActivity through its controller instead of
        // building a new one. Idling then runs the posted work, so the tab switch has happened
        // before the check.
        mainController.newIntent(toMain);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main.mTabHistory, main.tab_layout.getCurrentTabItem());
        // Null when MainActivity started nothing, as for the progress notification.
        return shadowOf(main).getNextStartedActivity();
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(Predicate<Notification> which) {
        // Returns the first posted notification that matches, or null, which the polling loop
        // above relies on.
        return shadowOf(manager()).getAllNotifications().stream().filter(which).findFirst().orElse(null);
    }
}
