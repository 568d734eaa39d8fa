/*
 * Builds the settings screen: a login row, two on/off switches, help, policy, disclaimer and
 * store-link rows, and a label showing the download folder. Each switch keeps its state only as
 * which of two drawables it shows; a tap flips the image and writes the new value through SpUtils.
 * initData sets each switch from the stored value using drawables loaded in initControl, so
 * initControl must have run first. Login state is GlobalSetting.COOKIE_INS: the login row either
 * starts the web login with request code 256 or asks to log out, and setIsLogin relabels the row
 * on resume and after activity results.
 */
package com.belraria.videodownloader.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.xutils.x;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.HowToUsedActivity;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.activity.StoryFreeLoginActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogManagerAccount;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.List;

@ContentView(R.layout.fragment_setting)
public class SettingFragment extends BaseFragment {
    @ViewInject(R.id.tv_store_path)
    public TextView tv_store_path;
    @ViewInject(R.id.img_switch)
    public ImageView img_switch;
    @ViewInject(R.id.img_switch_notify_sound)
    public ImageView img_switch_notify_sound;
    @ViewInject(R.id.ll_fb_videodownload)
    public LinearLayout ll_fb_videodownload;
    @ViewInject(R.id.ll_all_videodownload)
    public LinearLayout ll_all_videodownload;
    @ViewInject(R.id.ll_log_in)
    public LinearLayout ll_log_in;
    @ViewInject(R.id.ll_disclaimer)
    public LinearLayout ll_disclaimer;
    @ViewInject(R.id.ll_privacy_policy)
    public LinearLayout ll_privacy_policy;
    @ViewInject(R.id.ll_how_to_use)
    public LinearLayout ll_how_to_use;
    @ViewInject(R.id.txt_login)
    public TextView txt_login;

    /**
     * Loaded once and compared by reference in the switch handlers, so switch images must only
     * ever be set to these exact instances or the state check fails.
     */
    public Drawable drawableOn;
    public Drawable drawableOff;

    /**
     * True from ACTION_DOWN on the policy row until ACTION_UP or ACTION_CANCEL; the delayed
     * runnable checks it before acting.
     */
    public boolean mIsPressed = false;
    /** Runs the hold check; emptied when the finger lifts. */
    public Handler mPressHandler = new Handler();

    @Override
    public void initControl(View view) {
        drawableOn = getResources().getDrawable(R.mipmap.setting_quick_download_on);
        drawableOff = getResources().getDrawable(R.mipmap.setting_quick_download_off);
        // When PackageConfigUtils.isPackage3() is true, the row opens an account dialog. Otherwise
        // an empty cookie starts the login page for a result with request code 256, and a stored
        // cookie leads to the logout confirmation.
        ll_log_in.setOnClickListener(v -> {
            if (PackageConfigUtils.isPackage3()) {
                DialogManagerAccount dm = new DialogManagerAccount(mCtx);

                dm.showDialogView();

            } else {
                if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                    Intent intent = new Intent(mCtx, InsLoginWebActivity.class);
                    intent.putExtra("url", "https://www.instagram.com/accounts/login/");
                    ((Activity) mCtx).startActivityForResult(intent, 256);
                } else {
                    logoutIns();
                }
            }
        });

        if (img_switch != null) {
            img_switch.setOnClickListener(v -> {
                // The current state is read by reference comparison with drawableOn. Turning
                // monitoring off clears the preference and the global flag, then stops
                // ClipboardMonService only if the activity manager lists it as running.
                if (img_switch.getDrawable() == drawableOn) {
                    img_switch.setImageDrawable(drawableOff);
                    SpUtils.setIsMonClipboardOn(false);
                    FirebaseUtils.logEvent(mCtx, "INSLINK_SETTING_DISABLE");
                    GlobalSetting.isClipMonServiceRunning = false;
                    // notify service to stop rechecking.
                    boolean isWorked = isServiceWork("com.belraria.videodownloader.service.ClipboardMonService");
                    // isServiceWork matches the full class name exactly, so this string must
                    // follow any rename or move of ClipboardMonService.
                    if (isWorked) {
                        Intent _Intent = new Intent(mCtx, ClipboardMonService.class);
                        mCtx.stopService(_Intent);
                    }
                } else {
                    img_switch.setImageDrawable(drawableOn);
                    SpUtils.setIsMonClipboardOn(true);
                    GlobalSetting.isClipMonServiceRunning = true;
                    // notify service to run rechecking URL
                    Intent _Intent = new Intent(mCtx, ClipboardMonService.class);
                    // Turning monitoring on calls startService unconditionally; for a service that
                    // is already running, this delivers another start command rather than creating
                    // a second instance.
                    mCtx.startService(_Intent);
                }
            });

        }
        if (img_switch_notify_sound != null) {
            img_switch_notify_sound.setOnClickListener(v -> {
                // Same drawable-reference toggle as above, but it only persists the sound
                // preference and starts or stops nothing.
                if (img_switch_notify_sound.getDrawable() == drawableOn) {
                    img_switch_notify_sound.setImageDrawable(drawableOff);
                    SpUtils.setDownloadNotifySound(false);
                } else {
                    img_switch_notify_sound.setImageDrawable(drawableOn);
                    SpUtils.setDownloadNotifySound(true);
                }
            });

        }
        ll_how_to_use.setOnClickListener(v -> {
            // PackageConfigUtils.isPackage9() decides whether the help opens as a full activity or
            // as a dialog.
            if(PackageConfigUtils.isPackage9()) {
                HowToUsedActivity.navThis(mCtx);
            } else {
                ViewUtils.showHowTo(mCtx);
            }
        });
        ll_privacy_policy.setOnClickListener(v -> {
            WebActivity.navThis(mCtx, "https://policy-host.example/Video+downloader+Privacy+Policy.html",
                    StringUtils.getRsString(mCtx, "menu_privacy_policy"));
        });

        // Holding the policy row for 4000 ms opens StoryFreeLoginActivity. ACTION_DOWN posts a
        // delayed runnable, and lifting or cancelling clears the flag and removes every pending
        // callback from mPressHandler. Returning false leaves the event unconsumed, so a short tap
        // still reaches the click listener above and opens the policy page.
        ll_privacy_policy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("SettingFragment", "" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsPressed = true;
                    mPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsPressed) {
                                StoryFreeLoginActivity.navThis(mCtx);
                            }
                        }
                    }, 4000);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    mIsPressed = false;
                    mPressHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        });
        ll_disclaimer.setOnClickListener(v -> ViewUtils.showDisclaimer(mCtx));
        if (ll_fb_videodownload != null) {
            ll_fb_videodownload.setOnClickListener(v -> {
                FirebaseUtils.logEvent(mCtx, "SETTINGS_CLICK_FBDOWNLOADER");
                // Both store rows append the same referrer query suffix after the app id.
                openMyAppLink("com.free.video.downloader.fbdownloader",
                        "&referrer=utm_source%3Dhomeads%26utm_medium%3Dmenu%26anid%3Dadmob");
            });
        }
        if (ll_all_videodownload != null) {
            ll_all_videodownload.setOnClickListener(v -> {
                FirebaseUtils.logEvent(mCtx, "SETTINGS_CLICK_ALLDOWNLOADER");
                openMyAppLink("com.video.downloader.full.download.instagram.downloader",
                        "&referrer=utm_source%3Dhomeads%26utm_medium%3Dmenu%26anid%3Dadmob");
            });
        }

    }

    @Override
    public void initData(View view) {

        refreshStorePath();
        if (img_switch != null) {
            if (SpUtils.getIsMonClipboard()) {
                img_switch.setImageDrawable(drawableOn);
            } else {
                img_switch.setImageDrawable(drawableOff);
            }
        }

        if (img_switch_notify_sound != null) {
            if (SpUtils.getDownloadNotifySound()) {
                img_switch_notify_sound.setImageDrawable(drawableOn);
            } else {
                img_switch_notify_sound.setImageDrawable(drawableOff);
            }
        }

    }

    /**
     * Checks up to 40 running services from ActivityManager.getRunningServices and returns true at
     * the first whose component class name equals serviceName; an empty list returns false. On
     * recent Android versions this call reports only the caller's own services, which covers this
     * app's ClipboardMonService.
     */
    public boolean isServiceWork(String serviceName) {
        ActivityManager myManager = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(40);
        if (runningService.size() <= 0) {
            return false;
        }
        boolean isWork = false;
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    private void openMyAppLink(String appid, String utmparameter) {
        try {
            mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appid + utmparameter)));
        } catch (ActivityNotFoundException e) {
            try {
                mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appid + utmparameter)));
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Cancel only dismisses the dialog. Confirming clears the cookie in preferences and in memory,
     * removes all WebView cookies asynchronously with an ignored result, relabels the row and asks
     * MainActivity to refresh its stories fragment. The cookie is cleared before setIsLogin so the
     * row shows the login text.
     */
    private void logoutIns() {
        FirebaseUtils.logEvent(mCtx, "SIDEBAR_CLICK_LOGOUT");
        new AlertDialog.Builder(mCtx)
                .setMessage(R.string.logout_ins_tips)
                .setNegativeButton(R.string.cancel_1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SpUtils.setInsCookie(mCtx, "");
                        GlobalSetting.COOKIE_INS = "";
                        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean aBoolean) {

                            }
                        });
                        setIsLogin();
                        if (mCtx instanceof MainActivity) {
                            ((MainActivity) mCtx).refreshStoriesFragment();
                        }
                    }
                })
                .show();
    }

    private void setIsLogin() {
        // Does nothing when PackageConfigUtils.isPackage3() is true, since that row opens the
        // account dialog instead. Otherwise it shows the login text for an empty cookie and the
        // logout text when one is stored.
        if (txt_login != null && !PackageConfigUtils.isPackage3()) {
            if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                String login_in = StringUtils.getRsString(mCtx, "p3_login_in");
                txt_login.setText(login_in);
            } else {
                String login_out = mCtx.getResources().getString(R.string.logout);
                txt_login.setText(login_out);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relabels after any result, whatever its request code or result code.
        setIsLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also relabels on return to this screen, so a cookie saved elsewhere, such as by the
        // browser tab's onPageFinished, shows up here.
        setIsLogin();
    }

    public void refreshStorePath() {
        //SD卡上存放视频的目录
        String videoPath = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_VIDEO_SAVED_PATH);
        try {
            // The label shows the DCIM subfolder built here, replacing the value read from
            // DbViewModel whenever this line completes; the stored value is shown only if building
            // the path throws. Example: with the root /storage/emulated/0, the label reads
            // /storage/emulated/0/DCIM/DownloaderForInstagram.
            videoPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "DownloaderForInstagram";
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_store_path.setText(videoPath);
    }

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the layout and fills the @ViewInject fields here; the null checks on
        // optional rows cover layouts that lack them.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public String getTitle() {
        return null;
    }
}
