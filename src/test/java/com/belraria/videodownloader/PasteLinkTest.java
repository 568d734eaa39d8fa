package com.belraria.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belraria.videodownloader.view.DialogDownload;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J4/J15: a post link from the clipboard, Download on the home tab, the dialog, the files written. */
public class PasteLinkTest extends DownloadAppTest {
    @Test
    public void videoAndCarouselAreDownloaded() throws Exception {
        File video = post("Vid1", "alice", "sunset #beach", "1.mp4");
        File carousel = post("Car1", "bob", "two photos", "1.jpg", "2.jpg");
        startMain();

        DialogDownload dialog = pasteToDialog("https://www.instagram.com/p/Vid1/");
        assertEquals("alice", ((TextView) dialog.mView.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(1, ((ListView) dialog.mView.findViewById(R.id.lv_items)).getAdapter().getCount());
        assertEquals("480P", ((TextView) row(dialog, 0).findViewById(R.id.tv_quality)).getText().toString());
        row(dialog, 0).findViewById(R.id.ll_container).performClick();
        VideoHistoryModel model = main.mDownloadFragment.mArrayDatas.get(0);
        waitFor(() -> model.is_download_finished == 1);
        assertArrayEquals(Files.readAllBytes(new File(video, "1.mp4").toPath()), Files.readAllBytes(new File(model.local_file_path).toPath()));
        VideoHistoryModel stored = DbViewModel.sharedInstance().videoHistoryById(model.history_id);
        assertEquals(1, stored.is_download_finished);
        assertEquals("https://www.instagram.com/p/Vid1/", stored.origin_url);
        assertEquals(1, DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> app.getString(R.string.has_saved_video).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        assertEquals(model.history_id, main.mUrlFragment.mArrayDatas.get(0).history_id);
        assertEquals(View.VISIBLE, main.mUrlFragment.ll_item_container.getVisibility());

        dialog = pasteToDialog("https://www.instagram.com/p/Car1/");
        assertEquals(2, ((ListView) dialog.mView.findViewById(R.id.lv_items)).getAdapter().getCount());
        row(dialog, 1).findViewById(R.id.ll_container).performClick();
        VideoHistoryModel set = main.mDownloadFragment.mArrayDatas.get(0);
        waitFor(() -> set.is_download_finished == 1);
        String[] paths = set.local_file_path.split(",");
        assertEquals(2, paths.length);
        assertArrayEquals(Files.readAllBytes(new File(carousel, "1.jpg").toPath()), Files.readAllBytes(new File(paths[0]).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(carousel, "2.jpg").toPath()), Files.readAllBytes(new File(paths[1]).toPath()));
        assertEquals(2, DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES));
        View row = historyRow(1);
        assertEquals("alice", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.circle_progress).getVisibility());
    }
}
