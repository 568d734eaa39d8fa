/*
 * Covers the lock-screen article. Starting the main screen starts LockScreenService, which
 * registers a LockScreenReceiver. A charging battery broadcast followed by a screen-off broadcast
 * then launches LockScreenActivity with a stored article. Swiping the bottom bar to the right
 * finishes that screen. Destroying the activity and the service must cancel its timer, end the
 * refresh thread and unregister the receiver. The second test checks that the database hands out
 * one lock article at a time, cycling by what was last shown.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belraria.videodownloader.activity.LockScreenActivity;
import com.belraria.videodownloader.service.LockScreenService;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.widget.LockScreenReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class LockScreenTest extends AppTest {
    @Test
    public void screenOffWhileChargingShowsLockedArticle() throws Exception {
        backend.addArticle("lock1", "Charging tips", "Body");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Started services are queued in order, so the other services are skipped until
        // LockScreenService's intent comes up.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !LockScreenService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertTrue("LockScreenService started", service != null);
        // The service only goes ahead once the article has been stored as the one lock article.
        waitFor(() -> DbViewModel.sharedInstance().readLockArticleList().size() == 1);

        // The service is built from the captured intent so its onCreate runs here. Waiting for its
        // receiver makes sure the broadcasts below reach it.
        ServiceController<LockScreenService> lockService = Robolectric.buildService(LockScreenService.class, service).create();
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof LockScreenReceiver));
        // Plugged into USB is sent first, so the screen-off that follows happens while charging.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> true);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Other activities may have started first, so they are skipped until the
        // LockScreenActivity intent comes up.
        while (next != null && !LockScreenActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("LockScreenActivity started", next != null);

        ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class, next).setup();
        LockScreenActivity lock = screen.get();
        assertEquals("Charging tips", lock.tv_title.getText().toString());
        long t = SystemClock.uptimeMillis();
        // The swipe goes from x = 0 to 60% of the screen width on the bottom container, and that
        // distance finishes the screen.
        float width = lock.getResources().getDisplayMetrics().widthPixels;
        lock.ll_bottom_container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        lock.ll_bottom_container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width * 0.6f, 10, 0));
        lock.ll_bottom_container.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.6f, 10, 0));
        assertTrue(lock.isFinishing());
        // the finished screen's clock and the stopped service's loop end with them
        screen.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, which
        // proves destroy cancelled mTimer.
        assertThrows(IllegalStateException.class, () -> lock.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        lockService.destroy();
        // Once the service is destroyed, its refresh thread must have ended and its receiver must
        // be unregistered.
        assertFalse(lockService.get().mRefreshThread.isAlive());
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof LockScreenReceiver));
    }

    @Test
    public void lockArticlesRotate() {
        ArrayList<ArticleModel> list = new ArrayList<>();
        for (String id : new String[]{"x1", "x2"}) {
            ArticleModel a = new ArticleModel();
            a.article_id = id;
            a.title = id;
            // sort follows insertion order, so x1 is 0 and x2 is 1.
            a.sort = list.size();
            a.lang_code = java.util.Locale.getDefault().getLanguage();
            list.add(a);
        }
        DbViewModel db = DbViewModel.sharedInstance();
        db.saveLockArticle(list);
        List<String> shown = new ArrayList<>();
        // Each read returns one article, which is then recorded as shown. The order is x1, then
        // x2, then x1 again once both have been shown.
        for (int i = 0; i < 3; i++) {
            List<ArticleModel> next = db.readLockArticleList();
            assertEquals(1, next.size());
            shown.add(next.get(0).article_id);
            db.saveLockShowedArticle(next.get(0));
        }
        assertEquals(List.of("x1", "x2", "x1"), shown);
        // Saving a list without x2 leaves x1 as the only choice, even though x1 was the last one
        // shown.
        list.remove(1);
        db.saveLockArticle(list);
        assertEquals("x1", db.readLockArticleList().get(0).article_id);
    }
}
