/*
 * Drives the Stories tab, the third tab, against the test Instagram server. stories() creates
 * three users, of whom only alice and carl have stories, two images each, and users() logs in and
 * waits until the tray shows those two. Clicking an avatar fetches that user's reel and opens
 * StoriesActivity, whose page download adds a history row and disables its button. A failed tray
 * load is asked for again on resume, and logging out from the Settings tab brings back the story
 * login panel.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belraria.videodownloader.activity.StoriesActivity;
import com.belraria.videodownloader.fragment.SettingFragment;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The Stories tab lists reels_tray; an avatar opens the viewer, which downloads; logging out in Settings shows the story login. */
public class StoryTrayTest extends DownloadAppTest {
    private void users() throws Exception {
        stories();
        StoryLinkTest.login(app, "sessionid=abc");
        openTray();
        waitFor(() -> main.mStoryFragment.ll_user_container != null && main.mStoryFragment.ll_user_container.getChildCount() == 2);
    }

    private void stories() throws Exception {
        for (String name : new String[]{"alice", "bob", "carl"}) {
            // The user id is "70", then the name length, then the first letter's char code: alice
            // gives "70" + 5 + 97 = "70597", bob "70398", carl "70499".
            File dir = user(name, "70" + name.length() + (int) name.charAt(0), false);
            StoryLinkTest.jpeg(new File(dir, "profile.jpg"), Color.YELLOW);
            // bob has no stories, so he must not appear in the tray.
            if (!name.equals("bob")) {
                // Story ids start with the name length: alice gets 501 and 502, carl 401 and 402.
                StoryLinkTest.jpeg(new File(dir, "stories/" + name.length() + "01.jpg"), Color.BLUE);
                StoryLinkTest.jpeg(new File(dir, "stories/" + name.length() + "02.jpg"), Color.GREEN);
            }
        }
    }

    private void openTray() {
        startMain();
        main.tab_layout.getChildAt(2).performClick();
    }

    @Test
    public void failedTrayIsAskedForAgain() throws Exception {
        stories();
        StoryLinkTest.login(app, "csrftoken=1"); // a session Instagram no longer knows
        openTray();
        // The tray is requested with the stale session; the progress bar going away shows the
        // failed load has ended.
        waitFor(() -> ig.log.contains("i.instagram.com /api/v1/feed/reels_tray/"));
        waitFor(() -> main.mStoryFragment.pb_progress_1.getVisibility() == View.GONE);
        StoryLinkTest.login(app, "sessionid=abc");
        // Pausing and resuming asks for the tray again, now with the valid session.
        mainController.pause().resume();
        waitFor(() -> main.mStoryFragment.ll_user_container.getChildCount() == 2);
    }

    @Test
    public void trayOpensViewerAndDownloadsItem() throws Exception {
        users();
        LinearLayout tray = main.mStoryFragment.ll_user_container;
        assertEquals("alice", ((TextView) tray.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("carl", ((TextView) tray.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString());

        tray.getChildAt(0).performClick();
        // A one-slot array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] open = new Intent[1];
        // The viewer is started only after alice's reel has been fetched, so its intent is polled
        // for rather than read once.
        waitFor(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null
                && open[0].getComponent().getClassName().equals(StoriesActivity.class.getName()));
        // 70597 is alice's id, as worked out in stories().
        assertTrue(ig.log.contains("i.instagram.com /api/v1/feed/reels_media/?reel_ids=70597"));
        ActivityController<StoriesActivity> viewerController = Robolectric.buildActivity(StoriesActivity.class, open[0]).setup();
        StoriesActivity viewer = viewerController.get();
        assertEquals(2, viewer.mArrayDatas.size());
        assertEquals("alice", viewer.tv_user_name.getText().toString());

        StoriesActivity.StoriesPlayFragment page = (StoriesActivity.StoriesPlayFragment) viewer.mArrayFragments.get(0);
        page.ll_download.performClick();
        String done = viewer.getString(R.string.p6_has_download);
        waitFor(() -> done.equals(page.tv_progress.getText().toString()));
        // The newest history row is first in the list.
        VideoHistoryModel row = main.mDownloadFragment.allVideoHistory().get(0);
        // Alice's first story, 501, is stored under its story link, not under the media URL.
        assertEquals("https://www.instagram.com/stories/alice/501", row.origin_url);
        assertTrue(Files.readAllBytes(new File(row.local_file_path).toPath()).length > 0);
        // Once the item is downloaded, its download button stays disabled.
        assertEquals(false, page.ll_download.isEnabled());

        // the viewer made anew, as after a rotation: its restored page still runs its indicator
        StoriesActivity again = viewerController.recreate().get();
        // The indicator bar at the current page index must move past zero, showing the recreated
        // page's progress runs.
        waitFor(() -> ((ProgressBar) again.ll_indicator_container.getChildAt(again.vp_pager.getCurrentItem())).getProgress() > 0);
    }

    @Test
    public void logoutInSettingsShowsStoryLogin() throws Exception {
        users();
        // The fifth tab, index 4, is Settings.
        main.tab_layout.getChildAt(4).performClick();
        settle(200);
        ((SettingFragment) main.tab_layout.getCurrentTabItem().baseFragment).ll_log_in.performClick();
        // Logging out asks for confirmation first; only the positive button clears the session.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.logout_ins_tips), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("", SpUtils.getInsCookie(app));
        assertEquals("", GlobalSetting.COOKIE_INS);
        // With the cookie gone, the Stories tab swaps its story list for the login panel.
        assertEquals(View.VISIBLE, main.mStoryFragment.ll_login_ins_container.getVisibility());
        assertEquals(View.GONE, main.mStoryFragment.ll_view_story_container.getVisibility());
    }
}
