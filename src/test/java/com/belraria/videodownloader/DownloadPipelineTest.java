/*
 * Runs the download flow through the main screen. A pasted post link opens a choice dialog, and
 * tapping one of its rows starts a download. The tests then check broadcasts, the history list's
 * model objects and the database. The first test moves the media file away so the download fails,
 * then puts it back and taps the history row to resume. The second checks whether the finished
 * dialog appears, which depends on whether the item asks for an ad.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.belraria.videodownloader.vo.VideoHistoryModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A failed download, its resume from the history row, and what shows when one finishes. */
public class DownloadPipelineTest extends DownloadAppTest {
    @Test
    public void failedDownloadResumesOnTap() throws Exception {
        // post returns the folder that holds the post's media, and the 1.mp4 inside it is renamed
        // below.
        File dir = post("Gone1", "carol", "later", "1.mp4");
        startMain();
        List<Intent> fails = new ArrayList<>();
        // The receiver is registered before the tap so no ACTION_DOWNLOAD_FAIL broadcast is
        // missed, and every failure intent goes into fails.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fails.add(intent);
            }
        }, new IntentFilter("ACTION_DOWNLOAD_FAIL"));
        View choice = row(pasteToDialog("https://www.instagram.com/p/Gone1/"), 0);
        File media = new File(dir, "1.mp4");
        File aside = new File(dir, "1.bak");
        // Moving the file away before the click is what makes the first download fail; the assert
        // stops the test if the rename did nothing.
        assertTrue(media.renameTo(aside));
        choice.findViewById(R.id.ll_container).performClick();
        // The first history entry is the model that the failure intent must name, and its
        // is_download_finished is polled after the retry.
        VideoHistoryModel model = main.mDownloadFragment.mArrayDatas.get(0);
        waitFor(() -> fails.size() > 0);
        // The failure intent carries the model as a Serializable extra, and a matching history_id
        // ties it to this row.
        assertEquals(model.history_id, ((VideoHistoryModel) fails.get(0).getSerializableExtra("videoInfo")).history_id);
        View row = historyRow(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_redownload).getVisibility());

        // With the file back in place, tapping the same history row is what resumes the download.
        assertTrue(aside.renameTo(media));
        row.findViewById(R.id.ll_container).performClick();
        waitFor(() -> model.is_download_finished == 1);
        // The saved file must equal the source byte for byte, so a partial or stale file fails
        // here.
        assertArrayEquals(Files.readAllBytes(media.toPath()), Files.readAllBytes(new File(model.local_file_path).toPath()));
        // The stored row is checked as well as the in-memory model.
        assertEquals(1, DbViewModel.sharedInstance().videoHistoryById(model.history_id).is_download_finished);
    }

    @Test
    public void finishedDialogWithoutAds() throws Exception {
        post("Ok1", "dave", "done", "1.jpg");
        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES, "1");
        startMain();
        // Clearing the logged events first means the check below only sees events from this
        // download.
        FirebaseAnalytics.LOGGED.clear();
        row(pasteToDialog("https://www.instagram.com/p/Ok1/"), 0).findViewById(R.id.ll_container).performClick();
        waitFor(() -> main.mDownloadFragment.mArrayDatas.get(0).is_download_finished == 1);
        // a post's item asks for an ad, and none ever fills: no dialog
        assertNull(main.mDownloadFragment.mDlgAds);
        // Even with no dialog shown, the no-ad outcome is still logged as an event.
        assertTrue(FirebaseAnalytics.LOGGED.toString().contains("DOWNLOAD_OKDLG_SHOW_NOADSA"));

        // the free-story page's item has no ad: the dialog shows it
        VideoHistoryModel story = new VideoHistoryModel();
        story.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
        // One URL is used as media, thumbnail and origin, and it points at the same Ok1 post
        // image.
        story.video_url = story.thumb_url = story.origin_url = "https://scontent.cdninstagram.com/v/posts/Ok1/1.jpg";
        story.user_name = "dave";
        story.has_dialog_ads = false;
        // The broadcast starts a download directly without the paste dialog, and has_dialog_ads
        // false is what lets the dialog show.
        app.sendBroadcast(new Intent("ACTION_START_DOWNLOAD_INS").putExtra("videoInfo", story));
        // mDlgAds stays null until the dialog is made, so waiting for non-null waits for the
        // finished download.
        waitFor(() -> main.mDownloadFragment.mDlgAds != null);
        assertTrue(main.mDownloadFragment.mDlgAds.isShowing());
        assertEquals("dave", ((TextView) main.mDownloadFragment.mDlgAds.mView.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
