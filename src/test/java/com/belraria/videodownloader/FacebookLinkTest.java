/*
 * Checks that Facebook links are not fetched. Instead a tips dialog appears, and its positive
 * button opens the Facebook downloader's store listing. offerAndDownload pastes a link, checks the
 * dialog's message, confirms it and returns the activity that was started. It first returns a
 * market: URI, and then, once started activities must resolve, the store's web page.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A Facebook link is not fetched; the dialog offers the Facebook downloader's store page. */
public class FacebookLinkTest extends DownloadAppTest {
    /**
     * The same store path is used for the market: URI and the web URL, so both asserts compare the
     * same listing.
     */
    private static final String STORE = "details?id=com.video.downloader.facebook.download.instagram.downloader";

    private Intent offerAndDownload(String url) {
        paste(url);
        settle(200);
        // The tips dialog is the latest alert dialog shown after the paste.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.p_fb_url_tips), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void facebookLinkOffersTheOtherApp() throws Exception {
        startMain();
        assertEquals(Uri.parse("market://" + STORE), offerAndDownload("https://www.facebook.com/watch/?v=123").getData());
        assertTrue(ig.log.isEmpty());

        // no store app: the store's web page instead
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + STORE + "&hl=en"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getData(), offerAndDownload("https://fb.watch/abc/").getData());
    }
}
