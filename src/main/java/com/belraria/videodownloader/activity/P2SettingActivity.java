/*
 * Settings screen that shows the download folder, toggles clipboard monitoring, logs out of the
 * ins session, and opens the help, privacy, disclaimer and share actions. Callers open it with
 * navThis or navThisPackage5, both of which start it for a result, so the caller learns when the
 * how-to-use or logout rows finish it with RESULT_OK. The clipboard switch keeps four things in
 * step: the image shown, the SpUtils preference, GlobalSetting.isClipMonServiceRunning and the
 * running ClipboardMonService. Package 5 builds show the how-to-use guide on this screen and use a
 * white background.
 */
package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.x;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.thirdpackage.share2.Share2;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_setting_p2)
public class P2SettingActivity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_store_path)
    public TextView tv_store_path;

    @ViewInject(R.id.img_switch)
    public ImageView img_switch;

    @ViewInject(R.id.ll_how_to_use)
    public LinearLayout ll_how_to_use;

    @ViewInject(R.id.ll_exit_ins)
    public LinearLayout ll_exit_ins;

    @ViewInject(R.id.ll_privacy_policy)
    public LinearLayout ll_privacy_policy;

    @ViewInject(R.id.ll_container)
    public LinearLayout ll_container;

    @ViewInject(R.id.ll_disclaimer)
    public LinearLayout ll_disclaimer;

    @ViewInject(R.id.ll_share)
    public LinearLayout ll_share;

    /**
     * Loaded once and reused, so the switch can tell its state by comparing the displayed drawable
     * by reference instead of keeping a separate flag.
     */
    public Drawable drawableOn;

    public Drawable drawableOff;

    /**
     * The context must be an Activity, because it is cast to start this screen for a result with
     * request code 272; any other context throws ClassCastException.
     */
    public static void navThis(Context ctx) {
        Intent i = new Intent(ctx, P2SettingActivity.class);
        Activity activity = (Activity) ctx;
        activity.startActivityForResult(i, 272);
    }

    /**
     * Same as navThis but with request code 274, so the caller can tell which entry point
     * returned.
     */
    public static void navThisPackage5(Context ctx) {
        Intent i = new Intent(ctx, P2SettingActivity.class);
        Activity activity = (Activity) ctx;
        activity.startActivityForResult(i, 274);
    }

    @Override
    public void onBaseCreate() {
        x.view().inject(this);

        drawableOn = getResources().getDrawable(R.mipmap.setting_quick_download_on);
        drawableOff = getResources().getDrawable(R.mipmap.setting_quick_download_off);
    }

    @Override
    public void initControl() {
        setStatusTitle(StringUtils.getRsString(mCtx, "menu_settings"));
        // Sets the show-how-to-use flag before acting. Outside package 5 the screen closes with
        // RESULT_OK and leaves the guide to the caller; package 5 shows it here through the
        // fragment manager.
        ll_how_to_use.setOnClickListener(view -> {
            SpUtils.setIsShowHowToUse(mCtx, true);

            if (PackageConfigUtils.isPackage5()) {
                ViewUtils.showHowDownload(getSupportFragmentManager(), false);
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        if (PackageConfigUtils.isPackage5()) {
            ll_container.setBackgroundColor(Color.WHITE);
        }


        ll_privacy_policy.setOnClickListener(view -> WebActivity.navThis(mCtx, "https://static.example/Video+downloader+Privacy+Policy.html", StringUtils.getRsString(mCtx, "menu_privacy_policy")));

        ll_disclaimer.setOnClickListener(view -> ViewUtils.showDisclaimer(mCtx));

        // Each optional view is wired only when injection found it, so a layout without that view
        // skips the block.
        if (img_switch != null) {
            img_switch.setOnClickListener(view -> {
                // Reference comparison: any image other than drawableOn counts as off, and the
                // click then turns monitoring on.
                if (img_switch.getDrawable() == drawableOn) {
                    img_switch.setImageDrawable(drawableOff);
                    SpUtils.setIsMonClipboardOn(false);
                    FirebaseUtils.logEvent(mCtx, "INSLINK_SETTING_DISABLE");
                    GlobalSetting.isClipMonServiceRunning = false;
                    // The service is stopped only when it is found running; the preference and the
                    // global flag are cleared either way.
                    if (isServiceWork("com.belraria.videodownloader.service.ClipboardMonService")) {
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
        }
        if (ll_exit_ins != null) {
            // Logout is hidden when the ins cookie is empty at setup. The click handler checks the
            // cookie again at click time and shows an error if it is empty.
            if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                ll_exit_ins.setVisibility(View.GONE);
            }
            ll_exit_ins.setOnClickListener(view -> {
                if (!Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                    // Clears both the stored and the in-memory cookie so neither copy survives the
                    // logout, then finishes with RESULT_OK.
                    SpUtils.setInsCookie(mCtx, "");
                    GlobalSetting.COOKIE_INS = "";
                    Utility.toastMakeError(mCtx, mCtx.getResources().getString(R.string.has_logout_ins));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Utility.toastMakeError(mCtx, mCtx.getResources().getString(R.string.no_login_ins));
                }
            });
        }
        if (ll_share != null) {
            ll_share.setOnClickListener(v -> {
                // The store page address is built from this app's package name, so each build
                // shares its own listing.
                String shareUrl = "https://play.google.com/store/apps/details?id=" + mCtx.getPackageName();
                Share2 share2 = new Share2.Builder((Activity) mCtx)
                        .setContentType("text/plain")
                        .setTitle(mCtx.getResources().getString(R.string.app_name))
                        .setTextContent(shareUrl)
                        .build();
                share2.shareBySystem();
            });
        }
    }

    @Override
    public void initData() {
        // Sets the switch image from the saved preference, so the drawable comparison in the click
        // handler reflects the stored state.
        refreshStorePath();

        if (img_switch != null) {
            if (SpUtils.getIsMonClipboard()) {
                img_switch.setImageDrawable(drawableOn);
            } else {
                img_switch.setImageDrawable(drawableOff);
            }
        }
    }

    /**
     * Looks for the class name among at most 40 entries from getRunningServices; a match beyond
     * those 40, or an empty list, reads as not running. On newer Android versions this call
     * reports only the caller's own services, which covers ClipboardMonService since it is started
     * here by explicit intent.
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

    public void refreshStorePath() {
        tv_store_path.setText(Utility.getDir());
    }



}
