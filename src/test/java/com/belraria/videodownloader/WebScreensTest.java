/*
 * Tests the WebView screens: the Instagram and Facebook browse tabs, the login and plain web
 * pages, and the free story and free reel sites. Each test calls the WebViewClient's
 * onPageFinished itself, invokes the JavaScript interface methods the code registered through js
 * or jsFromBridgeThread, and reads the last loaded URL and evaluated script off the WebView's
 * shadow. Results are checked as cookies copied into GlobalSetting and preferences, rows in the
 * download history, broadcasts and activity results. The static globals the tests touch are reset
 * after each test because later tests share them.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.activity.StoryFreeLoginActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.fragment.FacebookFragment;
import com.belraria.videodownloader.fragment.InsFragment;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.DialogFreeReel;
import com.belraria.videodownloader.view.DialogLoginWithFreeStory;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.view.WebviewFreeLogin;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.AccountModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import standin.InstagramServer;

/** The WebView screens: pages do not render here, so each test drives the callbacks the code registers. */
public class WebScreensTest extends DownloadAppTest {
    /**
     * Media URL handed to the download listener and the bridges; the reel test writes a file at
     * story/1.mp4 and compares the download of this URL against it.
     */
    private static final String MEDIA = "https://scontent.cdninstagram.com/v/story/1.mp4";
    /**
     * The shared database holder, read for stored parameters and accounts.
     */
    private final DbViewModel db = DbViewModel.sharedInstance();

    @After
    public void resetGlobals() {
        // These fields are static and live on from one test to the next in the same JVM, so each
        // is put back to empty or false.
        GlobalSetting.COOKIE_INS = "";
        GlobalSetting.COOKIE_FACEBOOK = "";
        GlobalSetting.isBrowseDownload = false;
        GlobalSetting.isStartDownloadShowToast = false;
    }

    /** Calls a method of the object the code put on the page under that name, as the page script does. */
    private static void js(WebView web, String name, String method, Object... args) throws Exception {
        // Idling the main looper afterwards runs the UI work the bridge posted, so the assertions
        // see its effect.
        call(web, name, method, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(WebView web, String name, String method, Object... args) throws Exception {
        // The object the code registered with addJavascriptInterface under this name, read from
        // the WebView's shadow.
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        // The first public method with the right name and parameter count is taken; overloads with
        // the same count are not told apart, and getMethods returns them in no set order.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Needed so invoke works when the bridge's class is not public, even though the
                // method itself is.
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        // No match means nothing with that name and parameter count was registered under this
        // name.
        throw new AssertionError("no " + name + "." + method);
    }

    /**
     * As js(), on a thread of its own as the WebView calls a bridge, and without running the main
     * looper after it: a script meant for the page must not have been evaluated yet.
     */
    private static void jsFromBridgeThread(WebView web, String name, String method, Object... args) throws Exception {
        // The reference from before the call; assertSame below then fails if any script was
        // evaluated during it.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        Throwable[] failure = new Throwable[1];
        // A WebView calls its bridges on a thread of its own, not the main thread, so any script
        // for the page has to be posted to the main thread.
        Thread bridge = new Thread(() -> {
            try {
                call(web, name, method, args);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        bridge.start();
        // join waits for the call to end and makes its effects visible here before checking.
        bridge.join();
        if (failure[0] != null) {
            // A failure on the other thread would otherwise be lost, so it is rethrown to fail the
            // test.
            throw new AssertionError(failure[0]);
        }
        assertSame("no script evaluated off the WebView's thread", before, shadowOf(web).getLastEvaluatedJavascript());
    }

    private static void pageFinished(WebView web, String url) {
        // The client the code set on the WebView is called directly, as a finished page load
        // would.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private MainActivity mainOnBrowseTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 1 is the browse tab; idling lets the fragment's views be made.
        main.tab_layout.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static boolean inHistory(MainActivity main, String url) {
        // Matched on the media URL, not on the page the download came from.
        return main.mDownloadFragment.allVideoHistory().stream().anyMatch(m -> url.equals(m.video_url));
    }

    @Test
    public void instagramBrowserKeepsSessionAndDownloadsFromPage() throws Exception {
        InsFragment ins = mainOnBrowseTab().mInsFragment;
        // The tab opens on the Instagram login page with its panel shown.
        assertEquals(InsFragment.INS_LOGIN_URL, shadowOf(ins.webview).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ins.ll_container.getVisibility());

        // The session cookie must be in the cookie store before the page finishes, since it is
        // read at that point.
        CookieManager.getInstance().setCookie(InsFragment.INS_URL, "sessionid=s1");
        String story = "https://www.instagram.com/stories/alice/111/";
        pageFinished(ins.webview, story);
        // Finishing a page injects a script that reports clicks through callback.onClicked, and
        // copies the session cookie to the global and the preferences.
        assertTrue(shadowOf(ins.webview).getLastEvaluatedJavascript().contains("callback.onClicked"));
        assertTrue(GlobalSetting.COOKIE_INS.contains("sessionid=s1"));
        assertEquals(GlobalSetting.COOKIE_INS, SpUtils.getInsCookie(app));
        // The download button appears only after a delay, so time is let pass first.
        settle(1300);
        assertEquals(View.VISIBLE, ins.img_download.getVisibility());
        ins.img_download.performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.start_downloading)));
        assertTrue(GlobalSetting.isBrowseDownload);
        // Downloading from the page checks the page's own URL, which is stored as the last checked
        // URL.
        assertEquals(story, db.getParamValue(DbViewModel.PN_AUTO_CHECKED_LAST_URL));

        String post = "https://www.instagram.com/p/CODE1/";
        // A click reported by the page script replaces the stored URL with the clicked post's
        // link.
        js(ins.webview, "callback", "onClicked", post);
        assertEquals(post, db.getParamValue(DbViewModel.PN_AUTO_CHECKED_LAST_URL));
    }

    @Test
    public void loginCapturesSessionCookieAndReportsEmptyCookieOnce() throws Exception {
        // isGetUserInfo makes the login page also learn the user name, which becomes the stored
        // account.
        Intent it = new Intent(app, InsLoginWebActivity.class).putExtra("isGetUserInfo", true);
        InsLoginWebActivity login = Robolectric.buildActivity(InsLoginWebActivity.class, it).setup().get();
        WebView web = login.webview;
        assertEquals(InsFragment.INS_LOGIN_URL, shadowOf(web).getLastLoadedUrl());

        // With no session cookie yet, finishing the page injects a script asking for the user name
        // and flags the empty cookie, which is reported to the backend.
        pageFinished(web, InsFragment.INS_LOGIN_URL);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("action.getUserName"));
        waitFor(() -> db.getBooleanParamValue(DbViewModel.PN_IS_COOKIE_FAILED_UPLOAD));
        // A second finish with the flag already set sends no second report.
        pageFinished(web, InsFragment.INS_LOGIN_URL);
        settle(300);
        assertEquals("reported once", 1, backend.received("failedCookie").size());
        assertTrue(backend.received("failedCookie").get(0).get("buildInfo").length() > 0);

        js(web, "action", "getUserName", "alice");
        CookieManager.getInstance().setCookie(InsFragment.INS_LOGIN_URL, "sessionid=s2");
        // With a user name and a session cookie, reaching the home page ends login: the result
        // carries the cookie, it is stored globally and in preferences, alice becomes the checked
        // account and ACTION_INS_LOGIN_SUCCESS is broadcast.
        pageFinished(web, InsFragment.INS_URL + "/");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String cookie = shadowOf(login).getResultIntent().getStringExtra("cookie");
        assertTrue(cookie.contains("sessionid=s2"));
        assertEquals(cookie, GlobalSetting.COOKIE_INS);
        assertEquals(cookie, SpUtils.getInsCookie(app));
        AccountModel account = db.allAccount().get(0);
        assertEquals("alice", account.user_name);
        assertEquals(1, account.is_checked);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_INS_LOGIN_SUCCESS".equals(i.getAction())));
    }

    /** Picks row i of the download dialog on show, and waits for the download it starts to finish. */
    private static VideoHistoryModel pickAndDownload(MainActivity main, int i) {
        // The download dialog is shown as a popup window, so its list is found there rather than
        // in the activity.
        ListView items = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_items);
        items.getAdapter().getView(i, null, items).findViewById(R.id.ll_container).performClick();
        // Starting a download shows the red dot.
        assertEquals(View.VISIBLE, main.view_red_dot.getVisibility());
        // The new download is the first row; its field is polled until the download is marked
        // finished with 1.
        VideoHistoryModel model = main.mDownloadFragment.mArrayDatas.get(0);
        waitFor(() -> model.is_download_finished == 1);
        return model;
    }

    @Test
    public void facebookBrowserDownloadsPageVideoAndImages() throws Exception {
        File clip = post("FV1", "erin", "clip", "1.mp4");
        File pics = post("FP1", "erin", "two pics", "1.jpg", "2.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.img_menu.performClick();
        // The side menu's Facebook entry switches to the Facebook tab.
        main.ll_menu.findViewById(R.id.ll_download_for_fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FacebookFragment fb = main.mFacebookFragment;
        assertSame(fb, main.tab_layout.getCurrentTabItem().baseFragment);
        assertEquals(View.VISIBLE, fb.ll_facebook_guider.getVisibility());
        // The guide stays until Browse is clicked; the click hides it, stores that it was clicked
        // and loads the Facebook page.
        fb.btn_browse_facebook.performClick();
        assertEquals(View.GONE, fb.ll_facebook_guider.getVisibility());
        assertTrue(SpUtils.getBrowseFbClicked());
        assertEquals(FacebookFragment.URL_FACEBOOK, shadowOf(fb.web).getLastLoadedUrl());

        CookieManager.getInstance().setCookie(FacebookFragment.URL_FACEBOOK, "c_user=7");
        // On finish the Facebook cookie is copied to the global, and a javascript: URL is loaded
        // that sends each video's src and id to processVideo.
        pageFinished(fb.web, FacebookFragment.URL_FACEBOOK + "/");
        assertTrue(GlobalSetting.COOKIE_FACEBOOK.contains("c_user=7"));
        assertTrue(shadowOf(fb.web).getLastLoadedUrl().contains("processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\")"));

        // the page's video: one pick downloads it, no second dialog
        js(fb.web, "FBDownloader", "processVideo", InstagramServer.MEDIA + "posts/FV1/1.mp4", "42");
        VideoHistoryModel video = pickAndDownload(main, 0);
        // The video goes straight to the picker, so the home tab's own dialog was never made.
        assertNull(main.mUrlFragment.mDialogDownload);
        // The downloaded file holds the same bytes as the post's video on the server.
        assertArrayEquals(Files.readAllBytes(new File(clip, "1.mp4").toPath()), Files.readAllBytes(new File(video.local_file_path).toPath()));

        // a long-press on a post's link: the menu's Download lists the post's images
        String img = "<i style=\"background-image: url('" + InstagramServer.MEDIA + "posts/FP1/%s.jpg')\"></i>";
        // The page source the script sends: one article whose data-store linkdata is p7, with the
        // author in an h3 and two images as CSS backgrounds.
        js(fb.web, "FBDownloadSource", "showSource", "<html><body><article data-store='{\"linkdata\":\"p7\"}'>"
                + "<header><h3>erin</h3></header><div data-ft='{\"tn\":\"*s\"}'><p>two pics</p></div>"
                + "<div data-ft='{\"tn\":\"E\"}'>" + String.format(img, 1) + String.format(img, 2) + "</div></article></body></html>");
        // The long-pressed anchor carries _ft_=p7%3A1, which is "p7:1" URL-encoded; its p7 matches
        // the article's linkdata.
        shadowOf(fb.web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "https://m.facebook.com/story.php?id=1&_ft_=p7%3A1"));
        assertTrue(fb.web.showContextMenu()); // what the long-press does
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = main.mUrlFragment.mDialogDownload.mView.findViewById(R.id.lv_items);
        // Both background images of the article are listed.
        assertEquals(2, items.getAdapter().getCount());
        VideoHistoryModel image = pickAndDownload(main, 1);
        // The author is taken from the article header's h3.
        assertEquals("erin", image.user_name);
        assertArrayEquals(Files.readAllBytes(new File(pics, "2.jpg").toPath()), Files.readAllBytes(new File(image.local_file_path).toPath()));
    }

    @Test
    public void freeStorySiteDownloadsWithoutLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A link that is not a story link only shows a toast.
        ViewUtils.showLoginWithFreeStory(main, "https://www.instagram.com/p/CODE1/");
        assertTrue(ShadowToast.showedToast("no stories url"));

        DialogLoginWithFreeStory dialog = ViewUtils.showLoginWithFreeStory(main, "https://instagram.com/stories/alice/123/");
        WebView web = dialog.mWebviewFree.webview;
        // The free site is opened on the story owner's name, taken from the link.
        assertEquals("https://instasaved.net/en/save-stories/alice", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dialog.mView.findViewById(R.id.ll_login_ins_container).getVisibility());
        pageFinished(web, shadowOf(web).getLastLoadedUrl());
        // After the page finishes and a delay passes, the WebView is shown and the page script
        // injected.
        settle(1100);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("navAction"));

        // The page reports which button starts a download, and the download listener then hands
        // over the media URL.
        js(web, "navAction", "sendButtonId", "btn_3");
        shadowOf(web).getDownloadListener().onDownloadStart(MEDIA, "ua", "", "video/mp4", 3000);
        shadowOf(Looper.getMainLooper()).idle();
        // The media is added to the history and the page is sent its progress, starting at 0%.
        assertTrue(inHistory(main, MEDIA));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("0%"));
        // the page's own download button, on one story of the list
        String other = "https://scontent.cdninstagram.com/v/story/2.mp4";
        // The arguments are the media URL twice and the story id s2; the script sent back to the
        // page names s2.
        jsFromBridgeThread(web, "navAction", "startDownload", other, other, "s2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inHistory(main, other));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("s2"));

        // the hidden entry opens the page without a link; its own field takes one
        StoryFreeLoginActivity page = Robolectric.buildActivity(StoryFreeLoginActivity.class).setup().get();
        page.et_url.setText("https://instagram.com/stories/bob/9");
        page.btn_start.performClick();
        // This entry opens a different site, again on the name in the typed link.
        assertEquals("https://insta-stories.online/bob", shadowOf(page.webview).getLastLoadedUrl());
    }

    /** The shown free-reel dialog (the one with a WebView), or null. */
    private static Dialog freeReel() {
        // The free reel dialog is told apart from others by its WebView, and only a showing one
        // counts.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.webview) != null).findFirst().orElse(null);
    }

    @Test
    public void unresolvedReelOpensFreeReelSiteWithoutSession() throws Exception {
        // Both posts have no media, so neither link resolves.
        post("R1", "gil", "no media yet");
        post("R2", "gil", "no media yet");
        startMain();
        // with a session stored, a reel that never resolves ends in the analysis-failed toast
        StoryLinkTest.login(app, "sessionid=s4");
        paste("https://www.instagram.com/reel/R2/");
        waitFor(() -> app.getString(R.string.analysis_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(freeReel());

        // An empty cookie counts as no session.
        StoryLinkTest.login(app, "");
        String reel = "https://www.instagram.com/reel/R1/";
        paste(reel);
        waitFor(() -> freeReel() != null);
        // the retries without a session fetched the reel's own embed page
        assertEquals(3, ig.log.stream().filter(l -> l.equals("www.instagram.com /reel/R1/embed/captioned/")).count());
        Dialog dialog = freeReel();
        WebView web = dialog.findViewById(R.id.webview);
        // Without a session the reel is handed to a free reel site, whose script gets the reel
        // link once the page finishes.
        assertEquals("https://instavideosave.net/", shadowOf(web).getLastLoadedUrl());
        pageFinished(web, "https://instavideosave.net/");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(reel));

        View download = dialog.findViewById(R.id.tv_download);
        File media = new File(instagram, "story/1.mp4");
        media.getParentFile().mkdirs();
        // The file written here is what the download of MEDIA is compared against below.
        Files.write(media.toPath(), bytes("reel", 3000));
        // The site's link carries the media URL encoded in its url parameter; the row below has
        // the decoded MEDIA as its video URL.
        js(web, "navAction", "onGetReelVideos", "https://instavideosave.net/dl?url=" + Uri.encode(MEDIA));
        assertTrue(download.isEnabled());
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button is disabled while its download runs.
        assertFalse(download.isEnabled());
        VideoHistoryModel row = main.mDownloadFragment.mArrayDatas.get(0);
        assertEquals(MEDIA, row.video_url);
        waitFor(() -> row.is_download_finished == 1);
        assertArrayEquals(Files.readAllBytes(media.toPath()), Files.readAllBytes(new File(row.local_file_path).toPath()));

        // A failed download enables the button again, and a click then asks for a retry by
        // broadcast.
        app.sendBroadcast(new Intent("ACTION_DOWNLOAD_FAIL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(download.isEnabled());
        download.performClick();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_START_DOWNLOAD_RETRY".equals(i.getAction())));
        // closed, the dialog no longer follows the download
        dialog.findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Receivers are matched by class name prefix, so inner and anonymous classes of
        // DialogFreeReel count as well.
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver.getClass().getName().startsWith(DialogFreeReel.class.getName())));
    }

    @Test
    public void olderFreeStorySiteListsStoriesWithoutMediaAndDownloads() throws Exception {
        // A bare Activity hosts WebviewFreeLogin directly, without any app screen around it.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebView(page);
        WebviewFreeLogin free = new WebviewFreeLogin(page, web);
        free.loadUrl("https://instagram.com/stories/alice/s1", new LinearLayout(page));
        assertEquals("https://insta-stories.online/alice", shadowOf(web).getLastLoadedUrl());
        // Two stories: the first gives its owner's user name, the second its first display
        // resource as the media URL.
        js(web, "navAction", "onGetStories", "[{\"id\":\"s1\",\"is_video\":true,\"owner\":{\"username\":\"alice\"}},"
                + "{\"id\":\"s2\",\"display_resources\":[{\"src\":\"" + MEDIA + "\"}]}]");
        assertEquals(2, free.mArrayDatas.size());
        assertEquals("alice", free.mArrayDatas.get(0).user_name);
        assertEquals(MEDIA, free.mArrayDatas.get(1).video_url);

        // Here startDownload takes only the story id; the matching item is broadcast as
        // ACTION_START_DOWNLOAD_INS with its model.
        jsFromBridgeThread(web, "navAction", "startDownload", "s2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("s2"));
        Intent start = shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_START_DOWNLOAD_INS".equals(i.getAction())).findFirst().get();
        assertEquals(MEDIA, ((VideoHistoryModel) start.getSerializableExtra("videoInfo")).video_url);
    }

    @Test
    public void webPageCapturesSessionOfItsStartUrl() {
        String url = "https://www.instagram.com/accounts/edit/";
        Intent it = new Intent(app, WebActivity.class).putExtra("url", url).putExtra("title", "instagram");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, it).setup().get();
        // With this URL and title, the logo is shown.
        assertEquals(View.VISIBLE, page.img_logo.getVisibility());
        assertEquals(url, shadowOf(page.webview).getLastLoadedUrl());
        // The user agent string ends with this fixed suffix.
        assertTrue(page.webview.getSettings().getUserAgentString().endsWith(" AgentWeb/4.1.3 UCBrowser/11.6.4.950"));

        // Finishing the start page without a session cookie leaves the result cancelled.
        pageFinished(page.webview, url);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        CookieManager.getInstance().setCookie(url, "sessionid=s3");
        // Once a session cookie exists for the start URL, reaching the home page sets RESULT_OK
        // with the cookie, which is also stored in the global.
        pageFinished(page.webview, "https://www.instagram.com/");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(GlobalSetting.COOKIE_INS.contains("sessionid=s3"));
        assertEquals(GlobalSetting.COOKIE_INS, shadowOf(page).getResultIntent().getStringExtra("cookie"));
    }
}
