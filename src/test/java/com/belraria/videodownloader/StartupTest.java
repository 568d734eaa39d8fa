/*
 * Covers the routes out of SplashActivity: launch starts it as the launcher does, with any extras
 * added, asserts that it finished and returns the intent it started, which the test then builds by
 * hand. A first launch goes through the two-page HowToUsedActivity to MainActivity, while later
 * launches go straight to MainActivity. Notification params and push extras are passed on to
 * MainActivity, which then picks the tab or opens the preview or web screen.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belraria.videodownloader.activity.HowToUsedActivity;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.vo.NotificationModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start-up and splash routing, and the how-to tutorial. */
public class StartupTest extends AppTest {
    /** Starts SplashActivity as the launcher (or a notification) does; gives the screen it started. */
    private Intent launch(Intent extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher.putExtras(extras)).setup().get();
        // The splash screen only routes, so it must have finished itself by the end of setup.
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTutorialThenHomeAndLaterLaunchGoesHome() {
        // Fresh preferences count as a first launch, so the tutorial comes first.
        Intent next = launch(new Intent());
        assertStarts(HowToUsedActivity.class, next);
        HowToUsedActivity howTo = Robolectric.buildActivity(HowToUsedActivity.class, next).setup().get();
        howTo.btn_next.performClick();
        // The first click pages forward to page 1 and relabels the button; the second click, on
        // that last page, leaves the tutorial.
        assertEquals(1, howTo.vp_pager.getCurrentItem());
        assertEquals(app.getString(R.string.got_it), howTo.btn_next.getText().toString());
        howTo.btn_next.performClick();
        assertTrue(howTo.isFinishing());
        next = shadowOf(app).getNextStartedActivity();
        assertStarts(MainActivity.class, next);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // By the time MainActivity is set up the first-launch flag is cleared, so the next launch
        // below skips the tutorial.
        assertFalse(SpUtils.isFirstLuanch(app));

        assertStarts(MainActivity.class, launch(new Intent()));
    }

    @Test
    public void tutorialFromHomeJustCloses() {
        // Marked as a later launch, so the tutorial is reached only through the home screen's
        // button.
        SpUtils.setNotFirstLuanch(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mUrlFragment.btn_how_to_use.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertStarts(HowToUsedActivity.class, next);
        HowToUsedActivity howTo = Robolectric.buildActivity(HowToUsedActivity.class, next).setup().get();
        howTo.btn_next.performClick();
        howTo.btn_next.performClick();
        assertTrue(howTo.isFinishing());
        // Opened from home, finishing the tutorial starts no new screen and the user is back on
        // MainActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationParamsOpenHistoryOrPreview() {
        SpUtils.setNotFirstLuanch(app);
        NotificationModel params = new NotificationModel();
        params.action = NotificationModel.ACTION_NAV_DOWNLOAD;
        // ACTION_NAV_DOWNLOAD makes MainActivity open on the download tab and start nothing else.
        Intent next = launch(new Intent().putExtra("params", params));
        assertStarts(MainActivity.class, next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertSame(main.mDownloadFragment, main.tab_layout.getCurrentTabItem().baseFragment);
        assertNull(shadowOf(app).getNextStartedActivity());

        VideoHistoryModel video = new VideoHistoryModel();
        video.origin_url = "https://www.instagram.com/p/Vid1/";
        params.action = NotificationModel.ACTION_PLAY_VIDEO;
        params.objParam = video;
        // ACTION_PLAY_VIDEO with a history model makes MainActivity start MultiplyPreviewActivity
        // carrying that very model under "videoHistory".
        Robolectric.buildActivity(MainActivity.class, launch(new Intent().putExtra("params", params))).setup();
        next = shadowOf(app).getNextStartedActivity();
        assertStarts(MultiplyPreviewActivity.class, next);
        assertSame(video, next.getSerializableExtra("videoHistory"));
    }

    @Test
    public void pushNavwebOpensWebPage() {
        SpUtils.setNotFirstLuanch(app);
        // A push with action "navweb" carries a page URL and title, which reach WebActivity
        // unchanged.
        Intent push = new Intent().putExtra("action", "navweb").putExtra("url", backend.baseUrl() + "promo").putExtra("title", "Promo");
        Robolectric.buildActivity(MainActivity.class, launch(push)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertStarts(WebActivity.class, next);
        assertEquals(backend.baseUrl() + "promo", next.getStringExtra("url"));
        assertEquals("Promo", next.getStringExtra("title"));
    }
}
