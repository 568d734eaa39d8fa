package com.belraria.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTest {
    @Test
    public void starts() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("next=" + next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(2000);
        System.out.println("main ok " + main);
        screenshot(main, "main");
    }
}
