/*
 * Exercises the rate-us prompt, feedback sending and the reward time window against the test
 * backend. rateAfterDownloads writes the success-download count and then asks ViewUtils.showRateUs
 * whether to show the prompt, so each check depends on the counts set before it. A low star count
 * closes the rating dialog and opens feedback, whose text must reach the backend unchanged. Five
 * stars opens the store page and stops the prompt for good. Also checked are a form post through
 * HttpHelper and the six-hour reward window with its effect on loading reward ads.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.HttpHelper;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

public class RateFeedbackTest extends AppTest {
    /**
     * One shared database singleton; values written here stay for the rest of the test.
     */
    private final DbViewModel db = DbViewModel.sharedInstance();

    private boolean rateAfterDownloads(MainActivity main, int times) {
        db.updateSystemParam(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES, String.valueOf(times));
        return ViewUtils.showRateUs(main);
    }

    private void tapStar(int star) {
        ViewGroup stars = ShadowDialog.getLatestDialog().findViewById(R.id.ll_rate_container);
        // The stars are the container's children in order, so star n is child n − 1, e.g. three
        // stars is index 2.
        stars.getChildAt(star - 1).performClick();
        // Idling runs the posted work, so the dialog that follows is showing before the next
        // lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void fewStarsLeadToFeedbackThatReachesBackend() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(rateAfterDownloads(main, 1));
        Dialog rate = ShadowDialog.getLatestDialog();
        tapStar(3);
        assertFalse(rate.isShowing());

        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.btn_submit).performClick();
        // An empty submission is refused with a toast, and nothing is expected at the backend.
        assertEquals(main.getString(R.string.feedback_no_text), ShadowToast.getTextOfLatestToast());
        // Newline, quotes, ampersand, plus, percent and backslash all need escaping in JSON or URL
        // encoding; the equality check below proves none of them was changed.
        String text = "Reels fail\nafter \"update\" & C++ 100% \\ ok";
        ((EditText) feedback.findViewById(R.id.et_content)).setText(text);
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(main.getString(R.string.thanks_your_feedback), ShadowToast.getTextOfLatestToast());
        // Waits until the backend has recorded exactly one feedback entry.
        waitFor(() -> backend.received("feedback").size() == 1);
        assertEquals(text, backend.received("feedback").get(0).get("content"));
    }

    @Test
    public void formPostedToFullUrlReachesBackend() throws Exception {
        String reply = HttpHelper.sendPostRequestFullURL(backend.baseUrl() + "failedCookie",
                "params=" + URLEncoder.encode("{\"buildInfo\":\"hi\"}", "UTF-8"), 5000);
        assertEquals(0, new JSONObject(reply).getInt("code"));
        assertEquals("hi", backend.received("failedCookie").get(0).get("buildInfo"));
    }

    @Test
    public void rateUsGates() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Full-screen ads stay off until the rate prompt has been shown once.
        assertFalse(GoogleAdsUtils.isAllowShowAds());
        assertTrue(rateAfterDownloads(main, 1));
        assertTrue("full-screen ads unlocked by the prompt", GoogleAdsUtils.isAllowShowAds());
        // The same count never prompts twice, and a count of 2 does not prompt either.
        assertFalse("once per count", rateAfterDownloads(main, 1));
        assertFalse(rateAfterDownloads(main, 2));
        // While the app is in the background no prompt shows; the flag is reset in finally so
        // later tests are not affected.
        GlobalSetting.isAppEnterBackground = true;
        try {
            assertFalse(rateAfterDownloads(main, 5));
        } finally {
            GlobalSetting.isAppEnterBackground = false;
        }
        assertTrue(rateAfterDownloads(main, 5));
        tapStar(5);
        Intent market = shadowOf(app).getNextStartedActivity();
        // Skips any activities started earlier until the market: URI for this package appears.
        while (!market.getDataString().startsWith("market:")) {
            market = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(SpUtils.isFiveStarClicked());
        assertFalse("never again after five stars", rateAfterDownloads(main, 9));
    }

    @Test
    public void rewardGates() {
        assertFalse(SpUtils.getEarnedRewardIsFreeTime());
        SpUtils.setEarnedRewardGetTime();
        assertTrue(SpUtils.getEarnedRewardIsFreeTime());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(SpUtils.KEY_EARNED_REWARD_GET_TIME, System.currentTimeMillis() - 6 * 3600_000L - 1000).commit();
        assertFalse("the free window lasts 6 hours", SpUtils.getEarnedRewardIsFreeTime());

        GoogleAdsUtils ads = GoogleAdsUtils.getInstance();
        // The ad field is cleared first so that a null afterwards shows loadRewardAds requested
        // nothing.
        ads.mRewardedAd = null;
        SpUtils.setIsRewardAdsFinished();
        ads.loadRewardAds(app, "reward-unit");
        assertEquals("no reward ads once one was earned", null, ads.mRewardedAd);
    }
}
