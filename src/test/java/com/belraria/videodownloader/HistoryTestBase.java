/*
 * Base class for History tests. finishedRow writes a finished download's files into the save
 * folder and stores a matching row. historyRow builds the main screen, switches to the History tab
 * and returns the first row's view. The activity is kept in main so tests can reach its fragments.
 * finishedRow must run before historyRow, because historyRow waits for at least one row to be laid
 * out.
 */
package com.belraria.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A finished history row as the download pipeline leaves it, and the History tab that shows it. */
public abstract class HistoryTestBase extends AppTest {
    protected MainActivity main;

    /** Saves a finished row whose files (comma-joined names) are written into the save folder. */
    protected VideoHistoryModel finishedRow(String mediaType, String... names) throws Exception {
        // the database outlives the test's application (xUtils keeps it open), so start empty
        DbViewModel.sharedInstance().execNonQuery("delete from td_video_history");
        VideoHistoryModel m = new VideoHistoryModel();
        m.history_id = Utility.getGUID();
        m.origin_url = "https://www.instagram.com/p/CODE1/";
        m.user_name = "alice";
        // title and media_tags hold the same caption, whose hashtags #beach and #sun the copy
        // tests expect.
        m.title = "Sunset #beach at noon #sun today";
        m.media_tags = "Sunset #beach at noon #sun today";
        m.media_type = mediaType;
        m.video_url = "https://scontent.cdninstagram.com/v/" + names[0];
        // create_time is set to now.
        m.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        m.time = 7;
        m.size = 3000;
        StringBuilder paths = new StringBuilder();
        for (String name : names) {
            File f = new File(Utility.getSavedDir(), name);
            // Names ending in .jpg get a real 64x48 red JPEG so image decoding works. Other names
            // get bytes(name, 3000), the same 3000 stored in m.size.
            if (name.endsWith(".jpg")) {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.RED);
                try (OutputStream os = new FileOutputStream(f)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            } else {
                Files.write(f.toPath(), bytes(name, 3000));
            }
            // Absolute paths are joined by commas with no leading comma, so two names give
            // "/dir/a,/dir/b".
            paths.append(paths.length() > 0 ? "," : "").append(f.getAbsolutePath());
        }
        m.local_file_path = paths.toString();
        m.is_download_finished = 1;
        DbViewModel.sharedInstance().updateVideoHistory(m);
        return m;
    }

    /** Starts the app's main screen, opens the History tab and returns its first row. */
    protected View historyRow() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        // The tab is reached by clicking the tab_layout child at the index the layout reports for
        // mTabHistory.
        main.tab_layout.getChildAt(main.tab_layout.getSelectIndex(main.mTabHistory)).performClick();
        DownloadFragment f = main.mDownloadFragment;
        // findViewHolderForAdapterPosition returns null until a child has been laid out, so the
        // test waits for one first.
        waitFor(() -> f.lv_videos.getChildCount() > 0);
        RecyclerView.ViewHolder h = f.lv_videos.findViewHolderForAdapterPosition(0);
        return h.itemView;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
