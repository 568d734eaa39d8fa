package com.belraria.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belraria.videodownloader.activity.HowToUsedActivity;
import com.belraria.videodownloader.thirdpackage.customview.TabLinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README "Start the app"): a first launch from the launcher, through the
 * tutorial to the home screen, tapping each tab; each screen reached is written to target/screens/.
 */
public class StartApp extends AppTest {
    /**
     * Takes the activity the last screen started and prints the hop, so the output shows the route
     * taken.
     */
    private Intent next(Activity from) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println(from.getClass().getSimpleName() + " -> " + intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void start() throws Exception {
        // Explicit launcher intent, so SplashActivity gets the action and category a tap on the
        // icon gives.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        HowToUsedActivity howTo = Robolectric.buildActivity(HowToUsedActivity.class, next(splash)).setup().get();
        screenshot(howTo, "1-how-to-page1");
        // The first tap only turns the page; the second tap ends the tutorial.
        howTo.btn_next.performClick();
        settle(500);
        screenshot(howTo, "2-how-to-page2");
        howTo.btn_next.performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(howTo)).setup().get();
        settle(1000);
        // The free gift is offered once, over the home screen; the user takes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_OK).performClick();
        TabLinearLayout tabs = main.tab_layout;
        // Screens after the two tutorial pages are numbered from 3, one per tab, and named by the
        // tab's label.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            settle(1000);
            screenshot(main, (3 + i) + "-main-" + tabs.getSelectItem(i).textView.getText());
        }
    }
}
