package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.activity.StoriesActivity;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** J9 and J10: the Stories tab lists reels_tray; an avatar opens the viewer, which downloads. */
public class StoryTrayTest extends DownloadAppTest {
    @Test
    public void trayOpensViewerAndDownloadsItem() throws Exception {
        for (String name : new String[]{"alice", "bob", "carl"}) {
            File dir = user(name, "70" + name.length() + (int) name.charAt(0), false);
            if (!name.equals("bob")) {
                new File(dir, "stories").mkdirs();
                Files.write(new File(dir, "stories/" + name.length() + "01.jpg").toPath(), bytes(name + "1", 800));
                Files.write(new File(dir, "stories/" + name.length() + "02.jpg").toPath(), bytes(name + "2", 900));
            }
        }
        StoryLinkTest.login(app, "sessionid=abc");
        startMain();
        main.tab_layout.getChildAt(2).performClick();
        waitFor(() -> main.mStoryFragment.ll_user_container != null && main.mStoryFragment.ll_user_container.getChildCount() == 2);
        LinearLayout users = main.mStoryFragment.ll_user_container;
        assertEquals("alice", ((TextView) users.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("carl", ((TextView) users.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString());

        users.getChildAt(0).performClick();
        Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null
                && open[0].getComponent().getClassName().equals(StoriesActivity.class.getName()));
        assertTrue(ig.log.contains("i.instagram.com /api/v1/feed/reels_media/?reel_ids=70597"));
        StoriesActivity viewer = Robolectric.buildActivity(StoriesActivity.class, open[0]).setup().get();
        assertEquals(2, viewer.mArrayDatas.size());
        assertEquals("alice", viewer.tv_user_name.getText().toString());

        StoriesActivity.StoriesPlayFragment page = (StoriesActivity.StoriesPlayFragment) viewer.mArrayFragments.get(0);
        page.ll_download.performClick();
        String done = viewer.getString(R.string.p6_has_download);
        waitFor(() -> done.equals(page.tv_progress.getText().toString()));
        List<VideoHistoryModel> rows = main.mDownloadFragment.allVideoHistory();
        assertEquals("https://www.instagram.com/stories/alice/501", rows.get(0).origin_url);
        assertTrue(new File(rows.get(0).local_file_path).length() == 800);
    }
}
