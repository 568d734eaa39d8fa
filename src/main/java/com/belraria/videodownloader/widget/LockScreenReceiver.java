package com.belraria.videodownloader.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.belraria.videodownloader.activity.LockScreenActivity;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ArticleModel;

import java.util.List;

/**
 * Registered by LockScreenService. Battery broadcasts keep the charging state; when the screen goes
 * off while charging and the setting allows it, the next locked article is shown on the lock screen.
 */
public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Static, so it lasts only as long as the process and starts false. A screen-off before the
     * first battery broadcast shows nothing.
     */
    public static boolean isCharging = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // EXTRA_PLUGGED is 0 on battery and nonzero for any power source.
            isCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action) && isCharging && SpUtils.getKeyAllowChargingLockscreen()) {
            List<ArticleModel> list = DbViewModel.sharedInstance().readLockArticleList();
            // Only the first article is shown, and an empty list shows nothing.
            if (list.size() > 0) {
                LockScreenActivity.navThis(context, list.get(0));
            }
        }
    }
}
