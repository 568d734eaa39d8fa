/*
 * Opens MultiplyPreviewActivity the way a tap on a finished History row does and checks the pages
 * it builds. tapRowAndOpenPreview clicks the first History row, takes the intent that was started
 * and builds the activity from it, so each test first creates a row with finishedRow. A lone video
 * gives one page that is ready and already playing. A photo-plus-video set gives two pages with a
 * page counter, and its video is ready but paused. A row whose file was deleted shows a not-found
 * toast instead.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.*;

import android.content.Intent;

import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.activity.fragmentmedia.MediaImageFragment;
import com.belraria.videodownloader.activity.fragmentmedia.MediaVideoFragment;
import com.belraria.videodownloader.vo.VideoHistoryModel;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Preview and play: a tap on a finished History row. */
public class PreviewTest extends HistoryTestBase {

    private MultiplyPreviewActivity tapRowAndOpenPreview() {
        historyRow().findViewById(R.id.ll_container).performClick();
        Intent preview = nextStarted();
        // The row tap must start the preview activity; its intent is then used to build the
        // activity under test.
        assertEquals(MultiplyPreviewActivity.class.getName(), preview.getComponent().getClassName());
        MultiplyPreviewActivity act = Robolectric.buildActivity(MultiplyPreviewActivity.class, preview).setup().get();
        settle(300);
        return act;
    }

    @Test
    public void tapFinishedVideoPlaysIt() throws Exception {
        VideoHistoryModel m = finishedRow("mp4", "clip.mp4");
        MultiplyPreviewActivity act = tapRowAndOpenPreview();
        assertEquals(1, act.mArrayFragments.size());
        MediaVideoFragment page = (MediaVideoFragment) act.mArrayFragments.get(0);
        // The video page plays the row's own local file path.
        assertEquals(m.local_file_path, page.mszFilePath);
        // the stand-in reaches READY only for an existing local file; a lone video plays at once
        assertEquals(Player.STATE_READY, page.player.getPlaybackState());
        assertTrue(page.player.getPlayWhenReady());
    }

    @Test
    public void multiMediaShowsPhotoAndVideoPages_missingFileToasts() throws Exception {
        // One row holding two files, a photo first and a video second, so page 0 is an image and
        // page 1 a video.
        finishedRow("jpg", "set_0.jpg", "set_1.mp4");
        MultiplyPreviewActivity act = tapRowAndOpenPreview();
        assertEquals(2, act.mArrayFragments.size());
        assertEquals("1/2", act.tv_page.getText().toString());
        MediaImageFragment photo = (MediaImageFragment) act.mArrayFragments.get(0);
        waitFor(() -> photo.photo_view.getDrawable() != null);
        MediaVideoFragment video = (MediaVideoFragment) act.mArrayFragments.get(1);
        assertEquals(Player.STATE_READY, video.player.getPlaybackState());
        // Inside a set the video waits, unlike the lone video above, which starts playing at once.
        assertFalse(video.player.getPlayWhenReady());
        // The counter reads current page over total, so moving to index 1 of 2 shows "2/2".
        act.vp_pager.setCurrentItem(1);
        assertEquals("2/2", act.tv_page.getText().toString());

        VideoHistoryModel gone = finishedRow("mp4", "gone.mp4");
        // The row stays in the database while its file is removed, so the tap below hits the
        // missing-file branch.
        new File(gone.local_file_path).delete();
        main.mDownloadFragment.refreshListView();
        settle(300);
        // Position 0 holds the newest row, the one whose file was deleted.
        main.mDownloadFragment.lv_videos.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ll_container).performClick();
        assertEquals(app.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
    }
}
