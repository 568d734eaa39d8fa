/*
 * Shows an article on top of the lock screen with a live clock, the date and the battery level,
 * and lets the user unlock by dragging a slider. navThis starts the activity with the article in
 * the "article" extra, and onBaseCreate reads it back. onCreateBefore sets the window flags that
 * place it over the keyguard, and initControl wires the clicks and the drag gesture. initData
 * fills in the date, reads the slider's layout params and starts a one-second timer whose ticks go
 * through mHandler to refresh the time and battery text. The drag state in fStartX, fOffset, lp
 * and nScreenWidth is shared between initData and the touch listener.
 */
package com.belraria.videodownloader.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.xutils.x;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.article.ArticleDetailActivity;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.PopupLockScreenMenu;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ArticleModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_lock_screen) public class LockScreenActivity extends BaseFragmentActivity {
    /**
     * Formats the clock as 24-hour hours and minutes, so 2:05 pm shows as 14:05.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    public ArticleModel mArticleModel = null;

    /**
     * fStartX is the touch-down x within the bar; fOffset is the last drag distance from it and
     * becomes the slider's left margin.
     */
    public float fStartX = 0.0f;
    public float fOffset = 0.0f;
    public int nScreenWidth;

    @ViewInject(R.id.ll_container) public LinearLayout ll_container;
    @ViewInject(R.id.img_cover) public ImageView img_cover;
    @ViewInject(R.id.tv_time) public TextView tv_time;
    @ViewInject(R.id.tv_date) public TextView tv_date;
    @ViewInject(R.id.tv_title) public TextView tv_title;
    @ViewInject(R.id.img_set) public ImageView img_set;
    @ViewInject(R.id.tv_battery) public TextView tv_battery;
    @ViewInject(R.id.ll_gift) public LinearLayout ll_gift;
    @ViewInject(R.id.ll_download) public LinearLayout ll_download;
    @ViewInject(R.id.ll_slide) public LinearLayout ll_slide;
    @ViewInject(R.id.ll_bottom_container) public LinearLayout ll_bottom_container;

    /**
     * Layout params of ll_slide, fetched once in initData and then changed and reapplied on each
     * move; the touch listener depends on it being set there first.
     */
    public LinearLayout.LayoutParams lp = null;
    public Timer mTimer;

    @Override public void onBaseCreate() {
        x.view().inject(this);
        // The intent may carry no article, leaving mArticleModel null; initData then skips the
        // cover and the title.
        mArticleModel = (ArticleModel) mIntent.getSerializableExtra("article");
    }

    @Override public void onCreateBefore() {
        super.onCreateBefore();
        Window window = getWindow();
        // SHOW_WHEN_LOCKED lets the window appear above the keyguard, and DISMISS_KEYGUARD asks to
        // dismiss a non-secure keyguard when the window shows; low-profile mode dims the system
        // bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(attrs);
    }

    @Override public void initControl() {
        FirebaseUtils.logEvent(mCtx, "LOCKSCREEN_DISPLAY");

        img_set.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "LOCKSCREEN_SETTING_CLICK");
            PopupLockScreenMenu menu = new PopupLockScreenMenu(mCtx);
            menu.setShowAsDropdown(img_set, 0, -Utility.dip2px(mCtx, 12));
            menu.showDialogView(img_set);
        });

        // Tapping the article closes the lock screen and opens the article's detail screen.
        ll_container.setOnClickListener(view -> {
            finish();
            FirebaseUtils.logEvent(mCtx, "LOCKSCREEN_ARTICLE_CLICK");
            ArticleDetailActivity.navThis(mCtx, mArticleModel);
        });

        // The download and gift buttons each log their own event and then both go to the main
        // screen.
        ll_download.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "LOCKSCREEN_DOWNLOAD");
            navHome();
        });
        ll_gift.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "LOCKSCREEN_GIFT");
            navHome();
        });

        // slide the bar right past half the screen width to unlock
        ll_bottom_container.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                Log.i("LockScreenActivity", "x:" + event.getX() + "  y:" + event.getY());
                Log.i("LockScreenActivity", "rawX:" + event.getRawX() + "  rawY:" + event.getRawY());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fStartX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // x is relative to ll_bottom_container, so the offset is the horizontal
                    // distance dragged; a leftward drag gives a negative margin while the finger
                    // moves.
                    fOffset = event.getX() - fStartX;
                    lp.leftMargin = (int) fOffset;
                    ll_slide.setLayoutParams(lp);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // With a 1080-pixel-wide screen the threshold is 540: releasing at offset 600
                    // unlocks and pushes the slider to 1080, while releasing at 300 or at -50
                    // snaps it back to 0. fOffset keeps the last move value, so a tap with no move
                    // reuses the offset left by the previous gesture.
                    if (fOffset < 0) {
                        fOffset = 0;
                    } else if (fOffset > (nScreenWidth * 1.0f / 2.f)) {
                        FirebaseUtils.logEvent(mCtx, "LOCKSCREEN_UNLOCK");
                        fOffset = nScreenWidth;
                        finish();
                    } else {
                        fOffset = 0;
                    }
                    lp.leftMargin = (int) fOffset;
                    ll_slide.setLayoutParams(lp);
                }
                // Returning true consumes every event, so the listener keeps receiving the move
                // and up events of the same gesture.
                return true;
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The clock ticks until the screen goes away.
        mTimer.cancel();
    }

    @Override public void initData() {
        // The date uses the default locale's date style and is set once here, unlike the time,
        // which the timer refreshes.
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        String strTime = dateFormat.format(new Date());
        tv_date.setText(strTime);

        lp = (LinearLayout.LayoutParams) ll_slide.getLayoutParams();
        // Screen width in pixels sets both the unlock threshold and the final slide position.
        nScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mTimer = new Timer();
        // The task runs on the timer's background thread, so it only posts message 0 to mHandler;
        // the first tick fires at once, then every 1000 ms.
        mTimer.schedule(new TimerTask() {
            @Override public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);

        if (mArticleModel != null) {
            // Records the article as shown on the lock screen before displaying its cover and
            // title.
            DbViewModel.sharedInstance().saveLockShowedArticle(mArticleModel);
            loadIntoUseFitWidth(mCtx, mArticleModel.cover_pic_url, R.mipmap.image_loading, img_cover);
            tv_title.setText(mArticleModel.title);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, the handler
     * is bound to the main thread's looper, so the view updates here run on the UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Date date = new Date(System.currentTimeMillis());
            String time = sdf.format(date);
            tv_time.setText(time);
            BatteryManager batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            try {
                // Capacity is the remaining charge as a whole percent, shown as the bare number,
                // such as 85; errors from the battery service are printed and leave the old text
                // in place.
                int value = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                tv_battery.setText(String.format("%d", value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void navHome() {
        // Clears the GlobalSetting flag before MainActivity starts.
        GlobalSetting.isCanShowOpenAds = false;

        Intent mIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it
        // in its task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
        finish();
    }

    public static void navThis(Context ctx, ArticleModel articleModel) {
        Intent intent = new Intent(ctx, LockScreenActivity.class);
        // Excluded from recents so the lock screen does not appear in the app switcher; NEW_TASK
        // is required when ctx is not an Activity, such as a service or receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("article", articleModel);
        try {
            KeyguardManager manager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock key = manager.newKeyguardLock("unLock");
            // keyguard is disabled only while the activity is being started
            key.disableKeyguard();
            ctx.startActivity(intent);
            key.reenableKeyguard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cover into imageView and, once the image arrives, sets the view's height so the
     * image keeps its aspect ratio at the view's current width.
     */
    private void loadIntoUseFitWidth(Context context, String coverImg, int placeId, ImageView imageView) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(coverImg);
        builder = builder.listener(new RequestListener<Drawable>() {

            @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                ViewGroup.LayoutParams vl = imageView.getLayoutParams();
                int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                // For a view 720 pixels wide with no padding and a 1080x1920 image, scale is 0.667
                // and the height becomes 1280; the view must already be laid out, since getWidth
                // returns 0 before layout.
                float scale = (float) vw / (float) resource.getIntrinsicWidth();
                int vh = Math.round(resource.getIntrinsicHeight() * scale) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                vl.height = vh;
                imageView.setLayoutParams(vl);
                // Returning false lets Glide still put the drawable into the view after the height
                // is set.
                return false;
            }
        });
        // ALL caches both the original and the transformed image on disk; the placeholder shows
        // until the load finishes.
        builder.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeId).into(imageView);
    }
}
