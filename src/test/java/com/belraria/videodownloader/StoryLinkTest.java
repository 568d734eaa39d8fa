/*
 * Checks story links on the home tab. With a stored session, a story link resolves through the
 * reels_media API by the owner's id, a highlight link by its id, and an /s/ short link after its
 * own page is fetched, each giving one download row. Failed checks end with the analysis-failed
 * toast and a closed progress dialog, and a link can be checked again afterwards. Without a
 * session no request is made and a prompt is shown instead; under a Russian default locale it is
 * the Instagram login tip.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.DialogDownload;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;

/** Story, highlight and short links with the stored cookie, and the prompt without it. */
public class StoryLinkTest extends DownloadAppTest {

    /** Logs in the way the login screen stores the session. */
    static void login(Context ctx, String cookie) {
        // Both places are written, the preference and the global, as the login screen stores the
        // session.
        SpUtils.setInsCookie(ctx, cookie);
        GlobalSetting.COOKIE_INS = cookie;
    }

    /** A real JPEG, so image loading takes its normal path. */
    static void jpeg(File file, int color) throws Exception {
        // A 16 by 16 bitmap filled with the color and written as JPEG at quality 90; parent
        // folders are made first because the stories and highlights folders may not exist yet.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
    }

    private static VideoHistoryModel onlyItem(DialogDownload dialog) {
        ListView items = dialog.mView.findViewById(R.id.lv_items);
        // Exactly one row: a story link must give the linked item only, not the whole reel.
        assertEquals(1, items.getAdapter().getCount());
        return ((DialogDownload.DownloadItemAdapter) items.getAdapter()).mArrayVideoInfos.get(0);
    }

    @Test
    public void storyHighlightAndShortLinksResolveWithCookie() throws Exception {
        // User alice with id 7001; false marks a public account, as fetchErrorCodes in
        // UrlRulesTest passes true for a private one.
        File alice = user("alice", "7001", false);
        jpeg(new File(alice, "profile.jpg"), Color.RED);
        jpeg(new File(alice, "stories/3001.jpg"), Color.BLUE);
        jpeg(new File(alice, "stories/3002.jpg"), Color.GREEN);
        // Story 3002 also has a video, so its row's video URL is the mp4, while 3001 has only an
        // image.
        Files.write(new File(alice, "stories/3002.mp4").toPath(), bytes("s2", 900));
        File hl = new File(instagram, "highlights/555");
        jpeg(new File(hl, "4001.jpg"), Color.GRAY);
        // Highlight 555 holds one image and is owned by alice.
        write(new File(hl, "highlight.properties"), "owner=alice\n");
        login(app, "sessionid=abc; ds_user_id=1");
        startMain();

        DialogDownload story = pasteToDialog("https://www.instagram.com/stories/alice/3002/");
        VideoHistoryModel item = onlyItem(story);
        assertEquals("3002", item.stories_item_pk);
        assertEquals(standin.InstagramServer.MEDIA + "users/alice/stories/3002.mp4", item.video_url);
        assertEquals("alice", ((TextView) story.mView.findViewById(R.id.tv_user_name)).getText().toString());
        // The story's media is requested by alice's id, 7001, not by her name.
        assertTrue(ig.log.contains("i.instagram.com /api/v1/feed/reels_media/?reel_ids=7001"));

        story.dismiss();
        DialogDownload highlight = pasteToDialog("https://www.instagram.com/stories/highlights/555/");
        assertEquals("4001", onlyItem(highlight).stories_item_pk);

        highlight.dismiss();
        // The short code is the URL-safe Base64 of "highlight:555" without padding, so this /s/
        // link lands on highlight 555 and its single item 4001.
        String code = Base64.getUrlEncoder().withoutPadding().encodeToString("highlight:555".getBytes(StandardCharsets.UTF_8));
        assertEquals("4001", onlyItem(pasteToDialog("https://www.instagram.com/s/" + code)).stories_item_pk);
        assertTrue(ig.log.contains("www.instagram.com /s/" + code));
    }

    @Test
    public void failedStoryCheckEndsAndCanBeRepeated() throws Exception {
        File alice = user("alice", "7001", false);
        jpeg(new File(alice, "stories/3001.jpg"), Color.BLUE);
        login(app, "csrftoken=1"); // a session Instagram no longer knows: its story page is the login page
        startMain();
        String story = "https://www.instagram.com/stories/alice/3001/";
        paste(story);
        String failed = app.getString(R.string.analysis_fail);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed on failure; left open, it would keep the next link from
        // being checked.
        assertFalse(main.mUrlFragment.mProgressDlg.mDlg.isShowing());

        // With a valid session the same link now resolves, so the earlier failure left nothing
        // behind.
        login(app, "sessionid=abc");
        assertEquals("3001", onlyItem(pasteToDialog(story)).stories_item_pk);
        main.mUrlFragment.mDialogDownload.dismiss();
        ShadowToast.reset();
        paste("https://www.instagram.com/stories/nobody/1/"); // the page request fails
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.mUrlFragment.mProgressDlg.mDlg.isShowing());
        ShadowToast.reset();
        paste("https://instagram.com/s/aGlnaGxpZ2h0OjU1NQ"); // a short link whose host cannot be reached
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.mUrlFragment.mProgressDlg.mDlg.isShowing());
    }

    @Test
    public void storyLinkWithoutCookieShowsLoginPrompt() throws Exception {
        // The default locale is global to the JVM, so it is saved here and put back in finally for
        // the tests that follow.
        Locale locale = Locale.getDefault();
        try {
            startMain();
            paste("https://www.instagram.com/stories/alice/3002/");
            settle(2000);
            assertTrue(main.mUrlFragment.isShowDialogFreeStory());
            // Without a session the free story prompt opens before any request is sent.
            assertTrue(ig.log.isEmpty());

            main.mUrlFragment.mDialogFreeStory.dismiss();
            // Under a Russian locale the login tip dialog is shown instead of the free story
            // prompt.
            Locale.setDefault(new Locale("ru"));
            paste("https://www.instagram.com/stories/bob/3003/");
            settle(2000);
            assertTrue(main.mUrlFragment.mDialogLoginInsTip.isShowing());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
