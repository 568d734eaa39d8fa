/*
 * Settings screen that toggles clipboard monitoring and clears saved login cookies. Each click on
 * the switch changes the switch image, the SpUtils preference,
 * GlobalSetting.isClipMonServiceRunning and the running ClipboardMonService together, and initData
 * restores the image from the preference. The cookie row wipes the saved ins cookie, all WebView
 * cookies, and the in-memory COOKIE_FACEBOOK and COOKIE_INS.
 */
package com.belraria.videodownloader.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.xutils.x;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseFragmentActivity {

    @ViewInject(R.id.img_switch)
    public ImageView img_switch;

    @ViewInject(R.id.ll_clear_cookie)
    public LinearLayout ll_clear_cookie;

    /**
     * Loaded once so that the click handler can compare the displayed drawable by reference to
     * decide the switch state.
     */
    public Drawable drawableOn;

    public Drawable drawableOff;

    /**
     * Started with a plain startActivity, so no result is returned to the caller.
     */
    public static void navThis(Context ctx) {
        Intent i = new Intent(ctx, SettingActivity.class);
        ctx.startActivity(i);
    }

    @Override
    public void onBaseCreate() {
        x.view().inject(this);

        drawableOn = getResources().getDrawable(R.mipmap.setting_quick_download_on);
        drawableOff = getResources().getDrawable(R.mipmap.setting_quick_download_off);
    }

    @Override
    public void initControl() {
        setStatusTitle(getResources().getString(R.string.menu_settings));
        FirebaseUtils.logEvent(mCtx, "INSLINK_SETTING_DISPLAY");
        img_switch.setOnClickListener(view -> {
            // Any image other than drawableOn counts as off, so the click turns monitoring on.
            if (img_switch.getDrawable() == drawableOn) {
                img_switch.setImageDrawable(drawableOff);
                SpUtils.setIsMonClipboardOn(false);
                FirebaseUtils.logEvent(mCtx, "INSLINK_SETTING_DISABLE");
                GlobalSetting.isClipMonServiceRunning = false;
                // The service is stopped only if it is found among the running services; the
                // preference and the global flag are cleared regardless.
                if(isServiceWork("com.belraria.videodownloader.service.ClipboardMonService")) {
                    Intent stopIntent = new Intent(mCtx, ClipboardMonService.class);
                    stopService(stopIntent);
                }
            } else {
                img_switch.setImageDrawable(drawableOn);
                SpUtils.setIsMonClipboardOn(true);
                GlobalSetting.isClipMonServiceRunning = true;
                Intent startIntent = new Intent(mCtx, ClipboardMonService.class);
                startService(startIntent);
            }
        });

        // Clears the saved cookie, then the WebView store, then the global copies, so no copy of
        // the old session remains.
        ll_clear_cookie.setOnClickListener(v -> {
            SpUtils.setInsCookie(mCtx,"");

            clearCookie();

            GlobalSetting.COOKIE_FACEBOOK = "";
            GlobalSetting.COOKIE_INS = "";

            Utility.toastMakeSuccess(mCtx, StringUtils.getRsString(mCtx, "cookie_clear"));
        });

    }

    @SuppressWarnings("deprecation")
    private void clearCookie() {
        // removeAllCookies runs asynchronously and the callback ignores its result, so the success
        // toast is shown without waiting for the removal to finish.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });
        // createInstance must come before getInstance, which otherwise throws
        // IllegalStateException; sync flushes cookies on older Android versions that still use
        // CookieSyncManager.
        CookieSyncManager.createInstance(mCtx);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Scans at most 40 running-service entries for the class name; an empty list, or a service
     * beyond those entries, reads as not running.
     */
    public boolean isServiceWork(String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(40);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Override
    public void initData() {
        // Sets one of the two shared drawables, which the click handler's reference comparison
        // depends on.
        if (SpUtils.getIsMonClipboard()) {
            img_switch.setImageDrawable(drawableOn);
        } else {
            img_switch.setImageDrawable(drawableOff);
        }
    }
}
