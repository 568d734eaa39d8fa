/*
 * Shows a star-rating dialog and sends the chosen rating either to the app's store listing or to a
 * feedback dialog. getView picks the layout. showDialogView(boolean) then runs super, binds the
 * views, tags each star ImageView with its zero-based index and installs the click handlers. A
 * star tap stores the rating in nSelRateStar, redraws the stars and at once clicks btn_rate, whose
 * handler dismisses the dialog and opens the store for 5 stars or feedback for anything else. The
 * dismiss listener may show a full-screen ad, and the timed star-burst animation chain runs only
 * for layout variant 1.
 */
package com.belraria.videodownloader.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.thirdpackage.rclayout.RCRelativeLayout;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;

import java.util.Locale;

public class DialogRateUs extends BaseDialogView {
    public final String TAG = "DialogRateUs";
    /**
     * Final scale of the burst circle drawn behind each star in animation(); showDialogView lowers
     * it to 9 on screens narrower than 540 px, so the burst stays smaller there.
     */
    public float fScaleY = 11; // 星星扩散动画放大倍数

    /**
     * ui 1: 原来的星星样式以及UI
     */
    public int nRateUsUI = 1;

    public DialogRateUs(Context ctx) {
        super(ctx);
    }

    /**
     * Bound in showDialogView after super has inflated mView, so they are null before that call or
     * when no dialog was created; rl_container also receives the burst circles that animation()
     * adds at runtime.
     */
    public RelativeLayout rl_container;
    public ImageView img_face;
    public TextView tv_default_title;
    public LinearLayout ll_title;
    public TextView tv_title, tv_subtitle;
    public LinearLayout ll_container;
    public LinearLayout ll_rate_container;
    public RCRelativeLayout rc_rate_container;
    public Button btn_rate;

    /**
     * 动画特效
     */
    private void animateLast() {
        // Wiggles the last child of the star row, which must be an ImageView: it rotates from -45
        // to 0 degrees around its centre for 800 ms, then repeats twice in reverse (0 to -45, then
        // -45 to 0), so the star moves for 2400 ms and ends upright.
        ImageView lImageView = (ImageView) ll_rate_container.getChildAt(ll_rate_container.getChildCount() - 1);
        RotateAnimation animation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        lImageView.startAnimation(animation);
    }

    /**
     * One step of a self-scheduling chain: each call posts work 160 ms later for star i, and that
     * work schedules star i + 1, so with five stars star 0 fires at 160 ms and star 4 at 800 ms;
     * the call with i equal to the child count does nothing and ends the chain.
     */
    private void animation(final int i) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // the UI thread for the posted view work to run there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (i < ll_rate_container.getChildCount()) {
                    ImageView lImageView = (ImageView) ll_rate_container.getChildAt(i);
                    // The star's width is used as its size on both axes, so centring the circle
                    // assumes square star images.
                    int iSize = lImageView.getWidth();
                    int[] positions = new int[2];
                    lImageView.getLocationInWindow(positions);
                    Log.i(TAG, "pos: " + positions[0] + " " + positions[1]);
                    // The test is <=, so API 21 itself also gets the 45 dp upward correction, not
                    // only versions below it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) { // 5.0以前绘图向上偏移45了
                        positions[1] -= Utility.dip2px(mCtx, 45);
                    }
                    View view = new View(mCtx);
                    view.setBackgroundResource(R.drawable.shape_rate_circle);
                    int fn = Utility.dip2px(mCtx, 10);
                    RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(fn, fn);
                    // Centres the fn-sized circle on the star, for example a 72 px star and a 30
                    // px circle give an offset of (72 - 30) / 2 = 21 px on each axis.
                    param2.leftMargin = positions[0] + (iSize - fn) / 2;
                    param2.topMargin = positions[1] + (iSize - fn) / 2;
                    view.setLayoutParams(param2);
                    rl_container.addView(view);

                    // The star shrinks from 1.2x to 0.3x over 300 ms with no fill-after, so it
                    // snaps back to full size when done; its listener does nothing.
                    ScaleAnimation sa = new ScaleAnimation(1.2f, 0.3f,
                            1.2f, 0.3f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    sa.setDuration(300);
                    sa.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    lImageView.startAnimation(sa);
                    // The checked image is set as soon as the shrink starts, so the star turns
                    // filled while it pulses.
                    lImageView.setImageResource(R.mipmap.star_checked);

                    ScaleAnimation scale = new ScaleAnimation(1.0f, fScaleY,
                            1.0f, fScaleY,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    // Passing true makes the set's linear interpolator and 1200 ms duration apply
                    // to both the scale and the fade, so the circle grows to fScaleY while fading
                    // out fully.
                    AnimationSet animationSet = new AnimationSet(true);//实例化一个AnimationSet对象
                    animationSet.setInterpolator(new LinearInterpolator());//设置插值器
                    animationSet.setDuration(1200);//设置动画时长
                    animationSet.addAnimation(scale);//添加动画
                    animationSet.addAnimation(alpha);//添加动画
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Child i + 1 of rl_container is taken to be the circle added for star
                            // i, which holds only when the container had exactly one child before
                            // the chain began and circles are added in star order; the circle is
                            // hidden, not removed.
                            rl_container.getChildAt(i + 1).setVisibility(View.GONE);
                            // Each burst lasts equally long and starts 160 ms after the one
                            // before, so the last star's burst ends last; only then are all stars
                            // reset to empty and the last one wiggled.
                            if (i + 1 == ll_rate_container.getChildCount()) {
                                setStarNormal();
                                animateLast();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(animationSet);
                    // The next step is scheduled as soon as this star's animations start, not when
                    // they end, so the bursts overlap.
                    animation(i + 1);
                }

            }
        }, 160);
    }

    /**
     * Set by any star tap; the dismiss listener uses it to skip the full-screen ad for users who
     * picked a rating.
     */
    public boolean mIsClickedStar = false;

    private View.OnClickListener imgRate_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsClickedStar = true;
                // The tag is the zero-based star index that showDialogView assigned, so starI runs
                // from 0 to the star count minus one.
                int starI = Utility.getSafeInt32(v.getTag());
                setRate(starI);
            }
        };
    }

    /**
     * One-based rating read by btn_rate's handler: 5 opens the store and any other value,
     * including the default 0, opens feedback.
     */
    public int nSelRateStar;

    private void setRate(int starI) {
        // The event name uses the one-based count, for example tapping the third star (tag 2) logs
        // LIST_RATING_3STARS.
        FirebaseUtils.logEvent(mCtx, "LIST_RATING_" + (starI + 1) + "STARS");
        rc_rate_container.setBackgroundResource(R.color.light_yellow_color1);
        btn_rate.setEnabled(true);
        nSelRateStar = starI + 1;
        // Stars up to and including starI are filled and the rest emptied; i counts every child
        // while starI counts only ImageViews, so the two line up only while the row holds nothing
        // but ImageViews.
        for (int i = 0; i < ll_rate_container.getChildCount(); i++) {
            if (ll_rate_container.getChildAt(i) instanceof ImageView) {
                ImageView img = (ImageView) ll_rate_container.getChildAt(i);
                if (nRateUsUI == 1) {
                    if (i <= starI) {
                        img.setImageResource(R.mipmap.star_checked);
                    } else {
                        img.setImageResource(R.mipmap.star_normal);
                    }
                } else {
                    if (i <= starI) {
                        img.setImageResource(R.mipmap.star_checked_1);
                    } else {
                        img.setImageResource(R.mipmap.star_normal_1);
                    }
                }
            }
        }

        // Both branches click btn_rate at once, so a star tap closes the dialog and acts right
        // away; the button text is set just before that.
        if (nSelRateStar == 5) {
            btn_rate.setText(StringUtils.getRsString(mCtx, "rate_on_google"));
            btn_rate.performClick();
        } else {
            btn_rate.setText(StringUtils.getRsString(mCtx, "rate"));
            btn_rate.performClick();
        }
    }

    /**
     * Casts every child of the row without a type check and always uses the variant-1 empty image;
     * it is only reached from the animation chain, which runs only for variant 1.
     */
    private void setStarNormal() {
        for (int i = 0; i < ll_rate_container.getChildCount(); i++) {
            ImageView img = (ImageView) ll_rate_container.getChildAt(i);
            img.setImageResource(R.mipmap.star_normal);
        }
    }

    /**
     * The stored UI setting is read, then nRateUsUI is set to 2, so dialog_rate_us_1 is inflated
     * and showDialogView takes its variant-2 branches, skipping the animation chain.
     */
    @Override
    public View getView() {
        nRateUsUI = SpUtils.getRateUsUI();
        nRateUsUI = 2;
        if (nRateUsUI == 1) {
            return LayoutInflater.from(mCtx).inflate(R.layout.dialog_rate_us, null);
        } else {
            return LayoutInflater.from(mCtx).inflate(R.layout.dialog_rate_us_1, null);
        }
    }

    /**
     * Delegates with bIsTask false.
     */
    @Override
    public void showDialogView() {
        showDialogView(false);
    }

    public void showDialogView(final boolean bIsTask) {
        // The display event is logged before super, so it is recorded even when no dialog is
        // created and the method returns early.
        FirebaseUtils.logEvent(mCtx, "LIST_RATING_DISPLAY");
        super.showDialogView();

        // With no dialog, nothing is bound and every view field stays null, so the star and button
        // handlers are never installed.
        if (getDlg() == null) {
            return;
        }
        getDlg().setCanceledOnTouchOutside(true);
        getDlg().setCancelable(true);
        getDlg().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();

                // No ad is shown while MainActivity reports its free-story view as showing.
                if (mCtx instanceof MainActivity) {
                    if (((MainActivity) mCtx).isFreeStoryIsShowing()) {
                        return;
                    }
                }

                // The close, later and no-thanks buttons and btn_rate all dismiss and so reach
                // this listener; btn_rate_5 and tv_rate_now do not set mIsClickedStar, so after
                // them an ad can still show if the user is not VIP, ads are loaded and the full-ad
                // count is 0.
                if (!mIsClickedStar && !GlobalSetting.isVip && GoogleAdsUtils.getInstance().isLoadedFullScreenAndNavIdsTopOrHigh() && SpUtils.getFullAdsShowTimes() == 0) {
                    FirebaseUtils.logEvent(mCtx, "AD_FULL_DISPLAY_FROM_RATINGDLG");
                    GoogleAdsUtils.getInstance().showAds();
                }
            }
        });

        rl_container = mView.findViewById(R.id.rl_container);
        // The container takes 85% of the screen width, for example 918 px on a 1080 px wide
        // screen.
        rl_container.getLayoutParams().width = (int) (mCtx.getResources().getDisplayMetrics().widthPixels * 0.85f);
        img_face = mView.findViewById(R.id.img_face);
        tv_default_title = mView.findViewById(R.id.tv_default_title);
        // The layout text is split on newlines into up to three TextViews, for example "A\nB" puts
        // "A" in tv_default_title and "B" in tv_default_title_1, while tv_default_title_2 keeps
        // its layout text and any fourth line is dropped.
        if (nRateUsUI == 2) { // 表情换行后就不一定换两行了，需要加识别换行
            TextView tv_default_title_1 = mView.findViewById(R.id.tv_default_title_1);
            TextView tv_default_title_2 = mView.findViewById(R.id.tv_default_title_2);
            String str = tv_default_title.getText().toString();
            String strs[] = str.split("[\n]");
            if (strs.length > 0) {
                tv_default_title.setText(strs[0]);
            }
            if (strs.length > 1) {
                tv_default_title_1.setText(strs[1]);
            }
            if (strs.length > 2) {
                tv_default_title_2.setText(strs[2]);
            }
        }
        ll_title = mView.findViewById(R.id.ll_title);
        tv_title = mView.findViewById(R.id.tv_title);
        tv_subtitle = mView.findViewById(R.id.tv_subtitle);
        ll_rate_container = mView.findViewById(R.id.ll_rate_container);
        rc_rate_container = mView.findViewById(R.id.rc_rate_container);
        btn_rate = mView.findViewById(R.id.btn_rate);

        ImageView img_close = mView.findViewById(R.id.img_close); // 取消按钮

        // starIndex counts only ImageView children, so the tags are 0..n-1 even if other views sit
        // in the row; each star gets its own listener instance with the same behaviour.
        int starIndex = 0;
        for (int i = 0; i < ll_rate_container.getChildCount(); i++) {
            View child = ll_rate_container.getChildAt(i);
            if (child instanceof ImageView) {
                child.setTag(starIndex++);
                child.setOnClickListener(imgRate_onClicked());
            }
        }
        // On screens under 540 px wide, each star's width is set to 24 dp and the burst scale to
        // 9x.
        if (mCtx.getResources().getDisplayMetrics().widthPixels < 540) {
            fScaleY = 9;
            int fn = Utility.dip2px(mCtx, 24);
            for (int i = 0; i < ll_rate_container.getChildCount(); i++) {
                if (ll_rate_container.getChildAt(i) instanceof ImageView) {
                    ImageView img = (ImageView) ll_rate_container.getChildAt(i);
                    img.getLayoutParams().width = fn;
                }
            }
        }

        /**
         * 评分点击事件
         */
        btn_rate.setOnClickListener(v -> {
            // Reads the rating as it stands when clicked, so the default 0 from an untouched
            // dialog leads to feedback.
            if (nSelRateStar == 5) {
                SpUtils.setFiveStarClicked();
                FirebaseUtils.logEvent(mCtx, "LIST_RATING_RATEGP"); // 5星点评去应用商店
                // Dismissing first fires the dismiss listener, where mIsClickedStar decides
                // whether an ad competes with the store launch.
                mDlg.dismiss();
                // Code to open the google app in play strore if installed
                // else through the browser
                String strPackageName = mCtx.getPackageName();
                try {
                    // The market: URI is tried first; if no app handles it, the web listing is
                    // tried, and a failure there is swallowed, so nothing opens.
                    mCtx.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + strPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        mCtx.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + strPackageName)));
                    } catch (Exception e) {
                    }
                }
            } else {
                // Any rating other than 5 dismisses this dialog and opens a new feedback dialog on
                // the same context.
                FirebaseUtils.logEvent(mCtx, "LIST_RATING_FEEDBACK"); // 5星以下反馈去意见反馈
                mDlg.dismiss();
                new DialogFeedback(mCtx).showDialogView();
            }
        });

        if (img_close != null) {
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The optional buttons below are null-checked because only some layouts contain them.
        TextView tv_rate_now = mView.findViewById(R.id.tv_rate_now);
        if (tv_rate_now != null) {
            tv_rate_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the current nSelRateStar, so with no star chosen this goes to feedback.
                    btn_rate.performClick();
                }
            });
        }

        TextView tv_rate_later = mView.findViewById(R.id.tv_rate_later);
        if (tv_rate_later != null) {
            tv_rate_later.setOnClickListener(v -> dismiss());
        }

        // Forces a 5-star result and goes to the store without changing the star images or
        // mIsClickedStar.
        Button btn_rate_5 = mView.findViewById(R.id.btn_rate_5);
        if (btn_rate_5 != null) {
            btn_rate_5.setOnClickListener(v -> {
                nSelRateStar = 5;
                btn_rate.performClick();
            });
        }

        TextView tv_no_thks = mView.findViewById(R.id.tv_no_thks);
        if (tv_no_thks != null) {
            tv_no_thks.setOnClickListener(v -> dismiss());
        }

        // Only variant 1 runs the star-burst chain, starting from the first star.
        if (nRateUsUI == 1) {
            animation(0);
        }

        TextView tv_rate5 = mView.findViewById(R.id.tv_rate5);
        if (tv_rate5 != null) {
            // The small star image is drawn in a box from 4 to 115 dp wide and 0 to 16 dp high,
            // placed over the trailing space added to the text.
            Drawable drawable = mCtx.getResources().getDrawable(R.mipmap.small_star);
            drawable.setBounds(Utility.dip2px(mCtx, 4), Utility.dip2px(mCtx, 0), Utility.dip2px(mCtx, 115), Utility.dip2px(mCtx, 16));
            ImageSpan imageSpan = new ImageSpan(drawable);
            String str = StringUtils.getRsString(mCtx, "p2_rate_tips_2") + " ";
            SpannableString spannableString = new SpannableString(str);
            // The span covers only the appended space, for example "Rate " of length 5 gets the
            // image on range [4, 5).
            spannableString.setSpan(imageSpan, str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_rate5.setText(spannableString);
        }

        // For package 5 or 6 with a default language code starting with "in", the header height is
        // set to 286 dp.
        if (PackageConfigUtils.isPackage5() || PackageConfigUtils.isPackage6()) {
            LinearLayout ll_header_container = mView.findViewById(R.id.ll_header_container);
            if (ll_header_container != null) {
                Locale locale = Locale.getDefault();
                String strLanguage = locale.getLanguage();
                boolean bIsIndonesia = strLanguage.startsWith("in");
                if (bIsIndonesia) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_header_container.getLayoutParams();
                    // The existing LayoutParams object is changed in place, so the new height
                    // applies on the next layout pass.
                    params.height = Utility.dip2px(mCtx, 286);
                }
            }
        }
    }
}
