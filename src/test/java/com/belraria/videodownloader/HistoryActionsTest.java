/*
 * Covers each entry of a finished History row's more-menu: delete, share, repost, copy link, copy
 * tags, copy caption, view on Instagram and sync to gallery. Each test saves a row with
 * finishedRow and then opens the menu through menu(id). menu fetches the first row once and reuses
 * it. The tests then check the clipboard, toasts, dialogs, started intents or the media scanner.
 * Where an action targets Instagram, the package is installed first.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.belraria.videodownloader.view.PopupMenuMore;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The History row's more-menu actions on a finished download. */
public class HistoryActionsTest extends HistoryTestBase {

    /**
     * The cached first history row, fetched on the first menu call. It must be replaced by hand
     * once the list is rebuilt.
     */
    private View row;

    /** Opens the first row's more-menu and taps the entry id. */
    private void menu(int id) {
        // historyRow() builds the main screen, so it runs only once per test; later taps reuse
        // this view.
        if (row == null) {
            row = historyRow();
        }
        row.findViewById(R.id.img_more).performClick();
        // The popup belongs to the adapter, so it is read only after the click that shows it.
        PopupMenuMore menu = main.mDownloadFragment.mAdapterVideoHistrory.mMenuMore;
        assertTrue(menu.isShowing());
        menu.mView.findViewById(id).performClick();
        // The pause lets the action's posted work, such as clipboard writes and toasts, run before
        // the asserts.
        settle(200);
    }

    private void installInstagram() {
        PackageInfo info = new PackageInfo();
        // Registering a package named com.instagram.android is what the Instagram-targeted actions
        // look for in this test.
        info.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip, and fails if nothing has been copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void deleteRemovesRowAndFile() throws Exception {
        VideoHistoryModel m = finishedRow("mp4", "del.mp4");
        menu(R.id.ll_delete);
        // Delete must remove the file on disk, the database row and the in-memory list entry.
        assertFalse(new File(m.local_file_path).exists());
        assertNull(DbViewModel.sharedInstance().videoHistoryById(m.history_id));
        assertEquals(0, main.mDownloadFragment.mArrayDatas.size());
        assertEquals(app.getString(R.string.has_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsChooserWithFileUri() throws Exception {
        VideoHistoryModel m = finishedRow("mp4", "share.mp4");
        menu(R.id.ll_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from the app's FileProvider authority rather than being a file
        // path, and it keeps the file name as its last segment.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("share.mp4", uri.getLastPathSegment());
    }

    @Test
    public void repostCopiesCaptionAndSharesToInstagram() throws Exception {
        installInstagram();
        finishedRow("jpg", "repost.jpg");
        menu(R.id.ll_repost);
        // The copied caption starts with a repost line naming user_name, then a separator, then
        // the full media_tags text.
        assertEquals("#repost @alice\r\n__\r\nSunset #beach at noon #sun today", clip());
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The latest dialog is the repost tip, which is checked to close by itself.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // Moving the main looper forward three seconds shows that the tip closes on a timer, with
        // no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(tip.isShowing());
    }

    @Test
    public void copyLinkTagsAndCaption() throws Exception {
        VideoHistoryModel m = finishedRow("mp4", "copy.mp4");
        menu(R.id.ll_copyurl);
        assertEquals("https://www.instagram.com/p/CODE1/", clip());
        assertEquals(app.getString(R.string.toast_copy_url), ShadowToast.getTextOfLatestToast());
        // the caption's hashtags only, without the words between and after them
        menu(R.id.ll_copytags);
        // With media_tags "Sunset #beach at noon #sun today", the tags come out in order and
        // joined by one space.
        assertEquals("#beach #sun", clip());
        assertEquals(app.getString(R.string.copyed_tags), ShadowToast.getTextOfLatestToast());
        menu(R.id.ll_copyall);
        assertEquals("#repost @alice\r\n__\r\nSunset #beach at noon #sun today", clip());
        assertEquals(app.getString(R.string.caption_copyed), ShadowToast.getTextOfLatestToast());

        // a post saved without its caption, and no Instagram login: copying all asks to log in
        DbViewModel.sharedInstance().updateMediaTag("", m.history_id);
        main.mDownloadFragment.refreshListView();
        settle(300);
        // refreshListView rebuilds the rows, so position 0 gets a fresh view; the cached one would
        // open the old row's menu.
        row = main.mDownloadFragment.lv_videos.findViewHolderForAdapterPosition(0).itemView;
        menu(R.id.ll_copyall);
        // With an empty caption and no login, copy-all shows this alert instead of copying.
        assertEquals(app.getString(R.string.need_login_to_copy_cation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void viewOnInstagramOpensOriginUrl() throws Exception {
        installInstagram();
        finishedRow("mp4", "view.mp4");
        menu(R.id.ll_view_on_ins);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.instagram.android", view.getPackage());
        // The view intent opens the row's origin_url inside the Instagram package.
        assertEquals("https://www.instagram.com/p/CODE1/", view.getDataString());
    }

    @Test
    public void syncToGalleryScansTheFile() throws Exception {
        VideoHistoryModel m = finishedRow("mp4", "sync.mp4");
        menu(R.id.ll_sync_gallery);
        // Sync hands the row's saved path to MediaScannerConnection.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(m.local_file_path));
    }
}
