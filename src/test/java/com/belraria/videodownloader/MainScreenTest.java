/*
 * Drives the home screen through its visible controls. It covers the five tabs and their
 * fragments, the top-bar buttons, each side-menu row, the settings help dialog and the one-time
 * free gift. It also covers back handling with the exit popup and its house ads, and the
 * new-version offer. start() sets the not-first-launch flag and builds a fresh activity, while
 * SpUtils values carry over between builds. dialogs and dialog find shown dialogs by a view id
 * they contain. Backend answers are set before a start and cleared in finally blocks so later
 * tests see the defaults.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belraria.videodownloader.activity.PrivateFolderActivity;
import com.belraria.videodownloader.activity.SettingActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.activity.article.ArticleActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.thirdpackage.customview.TabLinearLayout;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.DialogExit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import standin.InstagramServer;

/** The home screen: tabs and top bar (the article and private-folder entries), side menu, help, gift, exit and new version. */
public class MainScreenTest extends AppTest {
    private MainActivity start() {
        // The flag is set before each build, so every activity starts with it already in place.
        SpUtils.setNotFirstLuanch(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The shown dialogs holding a view with this id, the latest last. */
    private static Dialog[] dialogs(int id) {
        // ShadowDialog keeps every dialog shown so far, dismissed ones included, in show order, so
        // the last match is the newest.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(id) != null).toArray(Dialog[]::new);
    }

    private static Dialog dialog(int id) {
        Dialog[] found = dialogs(id);
        assertTrue(found.length > 0);
        // Asserts there is at least one match and returns the newest, so a re-shown dialog is the
        // one checked.
        return found[found.length - 1];
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tapMenu(MainActivity main, int row) {
        main.img_menu.performClick();
        main.ll_menu.findViewById(row).performClick();
        // Each row tap must also close the side menu.
        assertEquals(View.GONE, main.fl_menu.getVisibility());
    }

    @Test
    public void tabsShowTheirFragmentsAndTopBarOpensPrivateFolderAndArticles() {
        MainActivity main = start();
        TabLinearLayout tabs = main.tab_layout;
        int[] titles = {R.string.download, R.string.instagram, R.string.p6_story, R.string.history, R.string.menu_settings};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            tabs.getChildAt(i).performClick();
            // Idling the main looper lets the fragment change finish before visibility is checked.
            shadowOf(Looper.getMainLooper()).idle();
            BaseFragment shown = tabs.getSelectItem(i).baseFragment;
            assertEquals(app.getString(titles[i]), tabs.getSelectItem(i).textView.getText().toString());
            assertSame(shown, tabs.getCurrentTabItem().baseFragment);
            // Exactly one fragment is visible at a time, so the tab switch must have hidden the
            // previous one.
            assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible()).count());
            assertTrue(shown.isVisible());
        }
        main.img_private.performClick();
        ShadowActivity.IntentForResult folder = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PrivateFolderActivity.class.getName(), folder.intent.getComponent().getClassName());
        // The private folder is opened for a result, with request code 4096.
        assertEquals(4096, folder.requestCode);
        main.img_article.performClick();
        assertEquals(ArticleActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void sideMenuRowsDoTheirActions() {
        // The cookie is set in both the prefs and GlobalSetting, so the menu starts logged in and
        // shows the logout row checked at the end.
        SpUtils.setInsCookie(app, "sessionid=1");
        GlobalSetting.COOKIE_INS = "sessionid=1";
        MainActivity main = start();
        main.img_menu.performClick();
        assertEquals(View.VISIBLE, main.fl_menu.getVisibility());
        // Opening the menu hides its badge dot.
        assertEquals(View.GONE, main.img_menu_dot.getVisibility());

        tapMenu(main, R.id.ll_privacy_policy);
        // The privacy row opens a screen with the policy link as its url extra.
        assertEquals("https://docs.example/privacy-policy.html", next().getStringExtra("url"));
        tapMenu(main, R.id.ll_download_for_fb);
        // Choosing Facebook changes the saved download type, selects the Facebook fragment and
        // relabels mTabBrowse to Browse.
        assertEquals(SpUtils.DOWNLOAD_TYPE_FACEBOOK, SpUtils.getDownloadType());
        assertSame(main.mFacebookFragment, main.tab_layout.getCurrentTabItem().baseFragment);
        assertEquals(app.getString(R.string.browse), main.mTabBrowse.textView.getText().toString());
        // Choosing Instagram switches back to the Instagram fragment.
        tapMenu(main, R.id.ll_download_for_ins);
        assertSame(main.mInsFragment, main.tab_layout.getCurrentTabItem().baseFragment);
        tapMenu(main, R.id.ll_how_to_use);
        assertSame(main.mUrlFragment, main.tab_layout.getCurrentTabItem().baseFragment);
        // How-to-use goes to the download fragment and sets its temporary how-to-use flag.
        assertTrue(main.mUrlFragment.mIsTempShowHowToUse);
        tapMenu(main, R.id.ll_rate_us);
        assertTrue(dialog(R.id.tv_rate_later).isShowing());
        main.img_menu.performClick();
        // Settings is tapped without tapMenu, so the menu's visibility is not checked after it.
        main.ll_menu.findViewById(R.id.ll_settings).performClick();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        tapMenu(main, R.id.ll_disclaimer);
        assertTrue(dialog(R.id.btn_got_it).isShowing());
        tapMenu(main, R.id.ll_share);
        // Share starts a chooser whose inner intent carries the app's store link as text.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // "Remove ads" shows once a rewarded ad is ready, and offers it.
        View removeAds = main.ll_menu.findViewById(R.id.ll_remove_ads);
        assertEquals(View.GONE, removeAds.getVisibility());
        app.sendBroadcast(new Intent("ACTION_REWARD_ADS_OK"));
        // Idling after the broadcast lets the receiver show the row before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tapMenu(main, R.id.ll_remove_ads);
        assertTrue(dialog(R.id.tv_ok).isShowing());

        // "Log out of Instagram" shows while logged in, and logs out.
        View exitIns = main.ll_menu.findViewById(R.id.ll_exit_ins);
        assertEquals(View.VISIBLE, exitIns.getVisibility());
        tapMenu(main, R.id.ll_exit_ins);
        // Logging out clears the cookie in both GlobalSetting and the prefs, shows a toast and
        // hides its own row.
        assertEquals("", GlobalSetting.COOKIE_INS);
        assertEquals("", SpUtils.getInsCookie(app));
        assertEquals(app.getString(R.string.has_logout_ins), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, exitIns.getVisibility());
    }

    @Test
    public void holdingPrivacyRowSwitchesRateUsUi() {
        MainActivity main = start();
        main.img_menu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View privacy = main.ll_menu.findViewById(R.id.ll_privacy_policy);
        long t = SystemClock.uptimeMillis();
        // A DOWN with no UP for 3.1 seconds is a long press on the privacy row. It must switch the
        // rate-us UI and show the rate dialog.
        privacy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(SpUtils.RATE_US_UI_2, SpUtils.getRateUsUI());
        assertTrue(dialog(R.id.tv_rate_later).isShowing());
        privacy.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The UP that ends the long press must not open the privacy page.
        assertEquals(null, next());
    }

    @Test
    public void settingsHelpDialogOpensInstagram() {
        MainActivity main = start();
        // Index 4 is the Settings tab, as in the titles order of the first test.
        main.tab_layout.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View howTo = main.tab_layout.getCurrentTabItem().baseFragment.getView().findViewById(R.id.ll_how_to_use);
        howTo.performClick();
        Dialog help = dialog(R.id.btn_open_ins);
        help.findViewById(R.id.btn_open_ins).performClick();
        // Open Instagram closes the dialog even when Instagram is missing, and a toast says it is
        // not installed.
        assertFalse(help.isShowing());
        assertEquals(app.getString(R.string.no_install_ins), ShadowToast.getTextOfLatestToast());

        // Registering a launcher activity for the Instagram package gives the second tap a launch
        // intent that resolves to that component.
        ComponentName ig = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ig);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(ig, launcher);
        howTo.performClick();
        dialog(R.id.btn_open_ins).findViewById(R.id.btn_open_ins).performClick();
        assertEquals(ig, next().getComponent());
    }

    @Test
    public void freeGiftIsOfferedOnce() {
        start();
        Dialog gift = dialog(R.id.tv_subtitle_1);
        assertTrue(gift.isShowing());
        // Closing the gift sets free VIP and shows the get_premium toast.
        gift.findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gift.isShowing());
        assertTrue(GlobalSetting.isFreeVip);
        assertEquals(app.getString(R.string.get_premium), ShadowToast.getTextOfLatestToast());
        start();
        // A second start adds no gift dialog, so only one has been shown across both activities.
        assertEquals(1, dialogs(R.id.tv_subtitle_1).length);
    }

    @Test
    public void backClosesMenuThenAsksToExit() {
        MainActivity main = start();
        main.img_menu.performClick();
        // The first back press only closes the side menu; no exit popup appears.
        back(main);
        assertEquals(View.GONE, main.fl_menu.getVisibility());
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
        back(main);
        PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        assertTrue(exit.isShowing());
        // no house ads on the backend: no row for them
        assertEquals(View.GONE, exit.getContentView().findViewById(R.id.ll_download_container).getVisibility());
        exit.getContentView().findViewById(R.id.tv_exit).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }

    private static void back(MainActivity main) {
        // A full key press is sent, down then up, and the looper is idled so the handlers run
        // before the asserts.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the home screen and waits until its update check (the last start-up query) has been answered. */
    private MainActivity startAndCheckUpdate() {
        // Counting queryUpdateInfo requests before the start means the wait sees a new request
        // from this start, not one from earlier.
        int asked = backend.received("queryUpdateInfo").size();
        MainActivity main = start();
        waitFor(() -> backend.received("queryUpdateInfo").size() > asked);
        // The extra pause lets the answer's effects, such as an offer dialog, appear.
        settle(500);
        return main;
    }

    /** The center pixel of what the image view shows. */
    private static int shown(View root, int id) {
        Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
        // The drawable is drawn into a 16x16 bitmap and the centre pixel (8,8) is read. That is
        // enough to tell which solid icon color loaded.
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 16, 16);
        d.draw(new Canvas(b));
        return b.getPixel(8, 8);
    }

    @Test
    public void exitDialogShowsHouseAdsBySort() throws Exception {
        String[] titles = {"Cleaner", "Album", "Browser"};
        // The sorts differ from list order (Cleaner 2, Album 0, Browser 1), so the popup has to
        // reorder them.
        String[] sorts = {"2", "0", "1"};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            StoryLinkTest.jpeg(new File(instagram, "icons/" + i + ".jpg"), colors[i]);
            backend.selfAds.add(Map.of("package_info_id", "" + i, "title", titles[i], "sort", sorts[i],
                    "icon_url", InstagramServer.MEDIA + "icons/" + i + ".jpg", "nav_url", "https://play.google.com/store/apps/details?id=app." + i));
        }
        // nAdsIndex is static and so outlives earlier tests. Resetting it makes the popup start
        // from the first ad by sort.
        DialogExit.nAdsIndex = 0;
        MainActivity main;
        try {
            SpUtils.setHasShowedGetAFreeGiftDialog();
            main = startAndCheckUpdate();
        } finally {
            // The ads are fetched during start-up, so clearing selfAds afterwards still leaves the
            // popup with all three.
            backend.selfAds.clear();
        }
        // by sort: Album (0), Browser (1), then Cleaner (2)
        back(main);
        View exit = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ll_download_container).getVisibility());
        assertEquals("Album", ((TextView) exit.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Browser", ((TextView) exit.findViewById(R.id.tv_name_1)).getText().toString());
        // Icons load asynchronously, so the test waits until the first thumb is green (Album) and
        // the second is blue (Browser).
        waitFor(() -> Color.green(shown(exit, R.id.img_thumb)) > 200 && Color.blue(shown(exit, R.id.img_thumb_1)) > 200);
        exit.findViewById(R.id.ll_download_2).performClick();
        assertEquals("market://details?id=app.2", next().getDataString());

        shadowOf(app).getLatestPopupWindow().dismiss();
        back(main);
        // Opening the popup again moves one ad along, so it now shows Browser and Cleaner.
        View again = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Browser", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Cleaner", ((TextView) again.findViewById(R.id.tv_name_1)).getText().toString());
    }

    @Test
    public void newVersionIsOfferedAsOftenAsTheBackendSays() {
        SpUtils.setHasShowedGetAFreeGiftDialog();
        // The build code is one above the app's, so an update is offered. With remark 2 the test
        // expects at most two offers.
        backend.updateInfo = "{\"build_code\":" + (BuildConfig.VERSION_CODE + 1) + ",\"remark\":2}";
        try {
            startAndCheckUpdate();
            Dialog offer = dialog(R.id.tv_update);
            // Each offer adds one to the stored count of times shown.
            assertEquals(1, SpUtils.getNewVersionTimes());
            offer.findViewById(R.id.tv_update).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
            startAndCheckUpdate();
            startAndCheckUpdate();
            // Three starts give two offers, so the third start shows none.
            assertEquals(2, dialogs(R.id.tv_update).length);
            // With the same build code there is no offer, even with a higher remark.
            backend.updateInfo = "{\"build_code\":" + BuildConfig.VERSION_CODE + ",\"remark\":9}";
            startAndCheckUpdate();
            // With no update info there is no offer, and the count of offer dialogs stays at 2.
            backend.updateInfo = null;
            startAndCheckUpdate();
            assertEquals(2, dialogs(R.id.tv_update).length);
        } finally {
            backend.updateInfo = null;
        }
    }
}
