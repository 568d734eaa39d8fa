package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.DialogDownload;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;

/** J5: story, highlight and short links with the stored cookie, and the prompt without it. */
public class StoryLinkTest extends AppTest {

    /** Logs in the way the login screen stores the session. */
    static void login(Context ctx, String cookie) {
        SpUtils.setInsCookie(ctx, cookie);
        GlobalSetting.COOKIE_INS = cookie;
    }

    /** Pastes the link as the user does (clipboard + field) and presses Download. */
    static void paste(MainActivity main, String url) {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", url));
        main.mUrlFragment.et_url.setText(url);
        main.mUrlFragment.btn_download.performClick();
    }

    private static VideoHistoryModel onlyItem(DialogDownload dialog) {
        ListView items = dialog.mView.findViewById(R.id.lv_items);
        assertEquals(1, items.getAdapter().getCount());
        return ((DialogDownload.DownloadItemAdapter) items.getAdapter()).mArrayVideoInfos.get(0);
    }

    @Test
    public void storyHighlightAndShortLinksResolveWithCookie() throws Exception {
        File alice = user("alice", "7001", false);
        new File(alice, "stories").mkdirs();
        Files.write(new File(alice, "stories/3001.jpg").toPath(), bytes("s1", 800));
        Files.write(new File(alice, "stories/3002.mp4").toPath(), bytes("s2", 900));
        File hl = new File(instagram, "highlights/555");
        hl.mkdirs();
        write(new File(hl, "highlight.properties"), "owner=alice\n");
        Files.write(new File(hl, "4001.jpg").toPath(), bytes("h1", 700));
        login(app, "sessionid=abc; ds_user_id=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);

        paste(main, "https://www.instagram.com/stories/alice/3002/");
        waitFor(() -> main.mUrlFragment.mDialogDownload != null && main.mUrlFragment.mDialogDownload.isShowing());
        VideoHistoryModel item = onlyItem(main.mUrlFragment.mDialogDownload);
        assertEquals("3002", item.stories_item_pk);
        assertEquals(standin.InstagramServer.MEDIA + "users/alice/stories/3002.mp4", item.video_url);
        assertEquals("alice", ((TextView) main.mUrlFragment.mDialogDownload.mView.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(ig.log.contains("www.instagram.com /stories/alice/3002/"));
        assertTrue(ig.log.contains("i.instagram.com /api/v1/feed/reels_media/?reel_ids=7001"));

        DialogDownload first = main.mUrlFragment.mDialogDownload;
        first.dismiss();
        paste(main, "https://www.instagram.com/stories/highlights/555/");
        waitFor(() -> main.mUrlFragment.mDialogDownload != first && main.mUrlFragment.mDialogDownload.isShowing());
        assertEquals("4001", onlyItem(main.mUrlFragment.mDialogDownload).stories_item_pk);

        DialogDownload second = main.mUrlFragment.mDialogDownload;
        second.dismiss();
        String code = Base64.getUrlEncoder().withoutPadding().encodeToString("highlight:555".getBytes(StandardCharsets.UTF_8));
        paste(main, "https://www.instagram.com/s/" + code);
        waitFor(() -> main.mUrlFragment.mDialogDownload != second && main.mUrlFragment.mDialogDownload.isShowing());
        assertEquals("4001", onlyItem(main.mUrlFragment.mDialogDownload).stories_item_pk);
        assertTrue(ig.log.contains("www.instagram.com /s/" + code));
    }

    @Test
    public void storyLinkWithoutCookieShowsLoginPrompt() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(500);
            paste(main, "https://www.instagram.com/stories/alice/3002/");
            settle(2000);
            assertTrue(main.mUrlFragment.isShowDialogFreeStory());
            assertTrue(ig.log.isEmpty());

            main.mUrlFragment.mDialogFreeStory.dismiss();
            Locale.setDefault(new Locale("ru"));
            paste(main, "https://www.instagram.com/stories/bob/3003/");
            settle(2000);
            assertTrue(main.mUrlFragment.mDialogLoginInsTip.isShowing());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
