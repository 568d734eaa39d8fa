/*
 * Writes finished history rows straight into the database and checks how the main screen lists
 * them. The History tab first shows 20 rows, load-more brings in the other 5, and a further load
 * adds nothing. It also checks the home screen's latest-download card. The card shows the newest
 * row when that row is recent; otherwise it is hidden and the how-to-use panel shows instead.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The history list, 20 rows a page with load-more, and the home "latest download" card. */
public class HistoryTest extends DownloadAppTest {
    /** Finished rows user0 (minutesAgo) .. user(n-1), each a minute older. */
    private static void rows(int n, int minutesAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < n; i++) {
            VideoHistoryModel m = new VideoHistoryModel();
            m.history_id = "h" + i;
            m.origin_url = "https://www.instagram.com/p/P" + i + "/";
            m.user_name = "user" + i;
            m.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
            m.video_url = "https://scontent.cdninstagram.com/v/none.jpg";
            // The paths point at no real files, since these tests only look at list contents.
            m.local_file_path = "/none/" + i + ".jpg";
            m.is_download_finished = 1;
            // Ages count back from now. With minutesAgo 5, user0 is 5 minutes old and user24 is
            // 29, so user0 is the newest.
            m.create_time = format.format(new Date(System.currentTimeMillis() - (minutesAgo + i) * 60000L));
            DbViewModel.sharedInstance().updateVideoHistory(m);
        }
    }

    private static String userName(View row) {
        return ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString();
    }

    @Test
    public void pagesOfTwentyAndLatestCard() {
        rows(25, 5);
        startMain();
        assertEquals(View.VISIBLE, main.mUrlFragment.ll_item_container.getVisibility());
        // The card's first child is the newest row, user0.
        assertEquals("user0", userName(main.mUrlFragment.rv_lastest.getChildAt(0)));

        historyRow(0);
        DownloadFragment history = main.mDownloadFragment;
        assertEquals(20, history.lv_videos.getAdapter().getItemCount());
        // autoLoadMore reports that a load started. The second page takes the count from 20 to 25,
        // and index 20 holds user20, the 21st newest.
        assertTrue(history.refreshLayout.autoLoadMore());
        waitFor(() -> history.lv_videos.getAdapter().getItemCount() == 25);
        assertEquals("user20", history.mArrayDatas.get(20).user_name);
        settle(1500);
        // After the pause, one more load-more still starts, but it leaves the count at 25. After
        // that the layout reports nothing more to load.
        assertTrue(history.refreshLayout.autoLoadMore());
        settle(1500);
        assertEquals(25, history.lv_videos.getAdapter().getItemCount());
        assertFalse(history.refreshLayout.autoLoadMore());
    }

    @Test
    public void latestCardOnlyForRecentDownload() {
        // A single row 31 minutes old is expected to hide the card, whereas 5 minutes in the other
        // test counts as recent.
        rows(1, 31);
        startMain();
        assertEquals(View.GONE, main.mUrlFragment.ll_item_container.getVisibility());
        assertEquals(View.VISIBLE, main.mUrlFragment.ll_how_to_use.getVisibility());
    }
}
