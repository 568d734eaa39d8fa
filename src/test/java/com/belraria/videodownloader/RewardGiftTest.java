/*
 * Checks MainActivity's start-up dialogs, the reward dialogs, ad requests by reward time, the
 * update offer and the help dialogs. start builds a fresh MainActivity and stores it in main, and
 * the dialogs are read back through ShadowDialog. adRequests infers which ads were asked for from
 * the DEBUGADS log and the LOGGED analytics event list. The static free-VIP flag is reset after
 * each test because the gift test sets it.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;

import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.DialogHowDownload;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class RewardGiftTest extends AppTest {
    private MainActivity main;

    private MainActivity start() {
        // Each call builds a new activity, and later lookups go through this field.
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void noFreeVip() {
        // The gift test sets this static flag; without the reset it would carry into the next
        // test.
        GlobalSetting.isFreeVip = false;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeGiftOnFirstStartGrantsFreeVipOnClose() {
        start();
        Dialog gift = ShadowDialog.getLatestDialog();
        // The "already shown" flag is stored as soon as the gift dialog opens; a second start
        // therefore shows nothing new.
        assertTrue(SpUtils.getHasShowedGetAFreeGiftDialog());
        assertFalse(GlobalSetting.isFreeVip);
        click(gift, R.id.btn_OK);
        assertFalse(gift.isShowing());
        assertTrue(GlobalSetting.isFreeVip);
        assertEquals(main.getString(R.string.get_premium), ShadowToast.getTextOfLatestToast());
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals("only on the first start", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rewardDialogsWithoutLoadedAd() {
        start();
        // The callback throws, so any reward granted without a loaded ad would fail the test.
        ViewUtils.showRewardAds(main, () -> {
            throw new AssertionError("no ad, no reward");
        });
        Dialog ads = ShadowDialog.getLatestDialog();
        click(ads, R.id.ll_watch);
        // With no ad loaded, the watch tap keeps the dialog open and toasts instead.
        assertTrue("stays open", ads.isShowing());
        assertEquals(main.getString(R.string.reward_not_ready), ShadowToast.getTextOfLatestToast());

        ViewUtils.showRewardTips(main);
        Dialog tips = ShadowDialog.getLatestDialog();
        click(tips, R.id.tv_ok);
        assertFalse(tips.isShowing());
        assertFalse(SpUtils.getEarnedRewardIsFreeTime());
    }

    /** Which of the interstitial, open and banner ads the app asked for. */
    private static List<String> adRequests() {
        List<String> asked = new ArrayList<>();
        if (ShadowLog.getLogsForTag("DEBUGADS").stream().anyMatch(l -> l.msg.startsWith("loadInterstitialAds"))) {
            asked.add("interstitial");
        }
        // Matches any open-ad request event of the form OPENADS_ followed by uppercase letters and
        // _REQ.
        if (FirebaseAnalytics.LOGGED.stream().anyMatch(e -> e.matches("OPENADS_[A-Z]+_REQ"))) {
            asked.add("open");
        }
        if (FirebaseAnalytics.LOGGED.contains("ADS_BANNER_REQ")) {
            asked.add("banner");
        }
        return asked;
    }

    @Test
    public void rewardKeepsFullOpenAndBannerAdsOffForSixHours() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Five hours ago is inside the six-hour reward window, so no interstitial, open or banner
        // ad may be requested.
        prefs.edit().putLong(SpUtils.KEY_EARNED_REWARD_GET_TIME, System.currentTimeMillis() - 5 * 3600_000L).commit();
        // Cleared so that only this start's events count.
        FirebaseAnalytics.LOGGED.clear();
        // Set to true first, so the test can see that it stays true inside the window and is
        // cleared outside it.
        GlobalSetting.isCanShowOpenAds = true;
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), adRequests());
        assertTrue(GlobalSetting.isCanShowOpenAds);

        // Seven hours ago is past the window, so all three ad kinds are requested.
        prefs.edit().putLong(SpUtils.KEY_EARNED_REWARD_GET_TIME, System.currentTimeMillis() - 7 * 3600_000L).commit();
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("interstitial", "open", "banner"), adRequests());
        assertFalse(GlobalSetting.isCanShowOpenAds);
    }

    @Test
    public void newerBuildOnBackendOffersStore() {
        // A build code one above the app's makes the backend report a newer version; finally
        // resets it for other tests.
        backend.updateInfo = "{\"build_code\":" + (BuildConfig.VERSION_CODE + 1) + ",\"remark\":1}";
        try {
            start();
            // The update dialog appears only after the backend reply is handled, so the test waits
            // for its button.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update) != null);
        } finally {
            backend.updateInfo = null;
        }
        Dialog update = ShadowDialog.getLatestDialog();
        click(update, R.id.tv_update);
        assertFalse(update.isShowing());
        // The update tap is counted once.
        assertEquals(1, SpUtils.getNewVersionTimes());
        Intent market = shadowOf(app).getNextStartedActivity();
        // Skips any activities started earlier until the market scheme appears.
        while (!"market".equals(market.getScheme())) {
            market = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    @Test
    public void helpDialogs() {
        start();
        ViewUtils.showHowTo(main);
        Dialog howTo = ShadowDialog.getLatestDialog();
        click(howTo, R.id.btn_open_ins);
        assertFalse(howTo.isShowing());
        // With the app it opens not installed, the button closes the dialog and shows a toast.
        assertEquals(main.getString(R.string.no_install_ins), ShadowToast.getTextOfLatestToast());

        ViewUtils.showHowDownload(main.getSupportFragmentManager(), true);
        shadowOf(Looper.getMainLooper()).idle();
        DialogHowDownload pages = (DialogHowDownload) main.getSupportFragmentManager().findFragmentByTag("HOW_DOWNLOAD");
        // The how-to-download dialog has five pager pages.
        assertEquals(5, ((ViewPager) pages.mView.findViewById(R.id.vp_pager)).getAdapter().getCount());
        pages.mView.findViewById(R.id.img_close).performClick();
        // Closing it stores "-1" in the first-ad-failure parameter.
        assertEquals("-1", DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_FIRST_SHOW_ADS_FAIL));
    }
}
