/*
 * Shows a list of story items, passed as a serialized list in the launching Intent, as a swipeable
 * pager with one playback page and one indicator bar per item. onBaseCreate reads the extras,
 * initData builds pages and indicator bars in the same order so page i matches bar i, and
 * initControl fills the header and keeps the bars in step with page changes. Each page plays a
 * video with ExoPlayer or shows an image with Glide when resumed, and ticks once a second to
 * report progress and advance the pager. Downloads start through an app broadcast and are tracked
 * through progress and failure broadcasts matched by video URL.
 */
package com.belraria.videodownloader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.xutils.x;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.StatusBarUtil;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_stories)
public class StoriesActivity extends BaseFragmentActivity {
    /**
     * Set in onBaseCreate from the "arrayStories" extra. initControl and initData size and iterate
     * it, so the launching Intent must carry the list.
     */
    public ArrayList<VideoHistoryModel> mArrayDatas = null;
    /**
     * One page per story, in the same order as mArrayDatas and as the children of
     * ll_indicator_container. The adapter reads pages only from here.
     */
    public ArrayList<BaseFragment> mArrayFragments = new ArrayList<>();
    public StoriesPlayAdapter mAdapterStoriesPlay;
    @ViewInject(R.id.vp_pager)
    public ViewPager vp_pager;

    @ViewInject(R.id.img_close)
    public ImageView img_close;

    @ViewInject(R.id.img_avatar_url)
    public CircleImageView img_avatar_url;

    @ViewInject(R.id.tv_user_name)
    public TextView tv_user_name;

    @ViewInject(R.id.tv_time)
    public TextView tv_time;

    @ViewInject(R.id.ll_indicator_container)
    public LinearLayout ll_indicator_container;

    public boolean mIsFreeLogin = false;
    /**
     * Appends one bar for a story. A zero width with weight 1 makes the bars share the row
     * equally: with 5 stories each bar gets a fifth of the width, less its 4dp left margin. Each
     * bar is 1dp high and starts at 0 of 100.
     */
    private void insertIndicator(){

        ProgressBar progressBar = new ProgressBar(mCtx, null,android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.height = Utility.dip2px(mCtx, 1.0f);
        layoutParams.leftMargin = Utility.dip2px(mCtx,4.0f);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getDrawableByRsid(R.drawable.progress_horizontal_1));
        ll_indicator_container.addView(progressBar);
    }

    /**
     * The flag reaches every page. It picks the analytics event names for downloads and whether a
     * finished download pauses playback. The list travels as a Serializable extra.
     */
    public static void navThis(Context ctx, ArrayList<VideoHistoryModel> arrayDatas, boolean isFreeLogin){
        Intent intent = new Intent(ctx, StoriesActivity.class);
        intent.putExtra("arrayStories", arrayDatas);
        intent.putExtra("isFreeLogin", isFreeLogin);
        ctx.startActivity(intent);
    }

    /**
     * Without the flag, onBaseCreate reads isFreeLogin as false.
     */
    public static void navThis(Context ctx, ArrayList<VideoHistoryModel> arrayDatas){
        Intent intent = new Intent(ctx, StoriesActivity.class);
        intent.putExtra("arrayStories", arrayDatas);
        ctx.startActivity(intent);
    }

    /**
     * Serves the pages held in mArrayFragments. initData creates it with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page reaches onResume and starts
     * playback; the other pages are paused, which stops their players and timers.
     */
    public class StoriesPlayAdapter extends FragmentStatePagerAdapter {

        public StoriesPlayAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return mArrayFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mArrayFragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The cast holds because initData adds only StoriesPlayFragment pages to
            // mArrayFragments.
            StoriesPlayFragment fragment = (StoriesPlayFragment) super.instantiateItem(container, position);
            // A page restored with the activity did not come from getItem, so it gets the
            // callback here.
            fragment.setPlayCompleteCallback(((StoriesPlayFragment) mArrayFragments.get(position)).mPlayCompleteCallback);
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    // Fills the indicators before the current page and resets the ones after it
    private void setPreProgressFinish(int nCur){
        for(int i = 0; i < nCur; ++i){
            ProgressBar progressBar = (ProgressBar)ll_indicator_container.getChildAt(i);
            progressBar.setMax(10);
            progressBar.setProgress(progressBar.getMax());
        }
        // Bar nCur is skipped by both loops; the next progress tick from the current page sets it.
        // For example, with 4 bars and nCur 2, bars 0 and 1 become 10 of 10, bar 3 becomes 0 of
        // 100, and bar 2 keeps its value.
        for(int i = nCur + 1; i < ll_indicator_container.getChildCount(); ++i){
            ProgressBar progressBar = (ProgressBar)ll_indicator_container.getChildAt(i);
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void initControl() {
        // The activity stays reachable through GlobalSetting until onDestroy clears it.
        GlobalSetting.storiesActivity = this;
        // The header takes the avatar and user name from the first item only. onPageSelected later
        // updates just the time text, so the name and avatar stay those of item 0 on every page.
        if(mArrayDatas.size() > 0){
            VideoHistoryModel model = mArrayDatas.get(0);
            ImageLoadingUtils.loadingImage(img_avatar_url, model.user_profile_url,"");
            tv_user_name.setText(model.user_name);
            tv_time.setText(model.getTokenDesc(mCtx));
        }
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Selecting page i, by swipe or by onPlayCompleted, marks earlier bars full and
                // resets later ones before the new page starts reporting progress.
                setPreProgressFinish(i);
                VideoHistoryModel model = mArrayDatas.get(i);
                tv_time.setText(model.getTokenDesc(mCtx));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        img_close.setOnClickListener((view)->{
            finish();
        });
    }

    @Override
    public void initData() {
        // Each callback reads vp_pager.getCurrentItem() and never the index of its own page. Ticks
        // and completions therefore always act on whatever page is showing.
        for(VideoHistoryModel model : mArrayDatas){
            StoriesPlayFragment fragment = StoriesPlayFragment.newInstance(model, mIsFreeLogin);
            fragment.setPlayCompleteCallback(new StoriesPlayFragment.IPlayCallback() {
                @Override
                public void onPlayCompleted() {
                    int nIndex = vp_pager.getCurrentItem() + 1;
                    // On the last page completion does nothing, so the pager stays there until the
                    // user closes it.
                    if(nIndex < mArrayFragments.size()) vp_pager.setCurrentItem(nIndex, true);
                }

                @Override
                public void onUpdateProgress(int nCur, int nMax) {
                    int nIndex = vp_pager.getCurrentItem();
                    // Bar index equals page index because insertIndicator runs in the same loop
                    // that adds the page.
                    ProgressBar progressBar = (ProgressBar)ll_indicator_container.getChildAt(nIndex);
                    // A video at 3000 ms of 15000 ms sets the bar to 3000 of 15000, a fifth full.
                    // An image on its second tick sets it to 2 of 4.
                    progressBar.setMax(nMax);
                    progressBar.setProgress(nCur);
                }
            });
            mArrayFragments.add(fragment);
            insertIndicator();
        }
        // The adapter is built after the loop, so getCount already sees every page when the pager
        // first asks for it.
        mAdapterStoriesPlay = new StoriesPlayAdapter(getSupportFragmentManager(),FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp_pager.setAdapter(mAdapterStoriesPlay);
    }

    @Override
    public void onBaseCreate() {
        // Binds the @ViewInject fields and the @ContentView layout to this activity.
        x.view().inject(this);
        // getSerializableExtra returns null if the extra is absent, and the cast is unchecked.
        mArrayDatas = (ArrayList<VideoHistoryModel>)mIntent.getSerializableExtra("arrayStories");
        mIsFreeLogin = mIntent.getBooleanExtra("isFreeLogin", false);
        StatusBarUtil.setTransparent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global reference only after the base class has finished its own teardown.
        GlobalSetting.storiesActivity = null;
    }

    public static class StoriesPlayFragment extends BaseFragment{
        public PlayerView playerView;

        public ProgressBar progressBar;

        public ImageView img_play;

        public LinearLayout ll_download;

        public TextView tv_progress;

        public ImageView img_download;

        public ImageView img_preview;

        /**
         * Posts message 0 to mHandler every second. A new Timer is made on each start, in
         * initPlayer or after an image loads, because onPause and onDestroy cancel the old one and
         * a cancelled Timer cannot be scheduled again.
         */
        public Timer mTimer;
        public interface IPlayCallback{
            void onPlayCompleted();
            void onUpdateProgress(int nCur, int nMax);
        }
        /**
         * Created in initPlayer and released and set to null in onPause, so each resume builds a
         * fresh player that starts from the beginning.
         */
        public SimpleExoPlayer player;
        /**
         * Holds the video URL, taken from the stored download record when one exists.
         */
        public String mszFilePath;
        /**
         * When non-null, initPlayer routes requests through an HTTP factory that sends this value
         * as a Cookie header.
         */
        public String cookie = null;
        /**
         * Passed to setPlayWhenReady right after prepare.
         */
        public boolean mIsAutoPlay = true;

        public IPlayCallback mPlayCompleteCallback;

        public VideoHistoryModel mVideoHistoryModel;
        /**
         * Seconds an image has been shown. It is reset in onPause and each time an image finishes
         * loading.
         */
        public int nSeconds = 0;

        /**
         * The story and the flag go into the arguments Bundle, which survives fragment recreation;
         * initControl reads them back from there.
         */
        public static StoriesPlayFragment newInstance(VideoHistoryModel video, boolean isFreeLogin) {

            StoriesPlayFragment fragment = new StoriesPlayFragment();

            Bundle args = new Bundle();
            args.putSerializable("videoHistory", video);
            args.putBoolean("isFreeLogin", isFreeLogin);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Toggled by taps on the image. While true, mHandler ignores ticks, so the 4-second count
         * stops.
         */
        public boolean mIsImagePaused = false;
        public boolean mIsFreeLogin = false;
        @Override
        public void initControl(View contentView) {
            mVideoHistoryModel = (VideoHistoryModel)getArguments().getSerializable("videoHistory");
            mIsFreeLogin = getArguments().getBoolean("isFreeLogin", false);
            // Builds the story's web page address from the user name with spaces removed and
            // lower-cased, then the item pk. For example, user "Ann Lee" with pk 123 ends in
            // "annlee/123".
            mVideoHistoryModel.origin_url = "https://www.instagram.com/stories/" + Utility.getSafeString(mVideoHistoryModel.user_name).replace(" ", "").toLowerCase() + "/" + mVideoHistoryModel.stories_item_pk;
            playerView = (PlayerView) contentView.findViewById(R.id.player_view);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
            img_play = (ImageView)contentView.findViewById(R.id.img_play);
            ll_download = (LinearLayout)contentView.findViewById(R.id.ll_download);
            tv_progress = (TextView)contentView.findViewById(R.id.tv_progress);
            img_download = (ImageView)contentView.findViewById(R.id.img_download);
            img_preview = (ImageView)contentView.findViewById(R.id.img_preview);

            // If a download record exists for this video URL, the page uses that record instead of
            // the passed item, so its download state is shown.
            VideoHistoryModel videoItem = DbViewModel.sharedInstance().queryDownloadStoriesByUrl(mVideoHistoryModel.video_url);
            if(videoItem != null){
                mVideoHistoryModel = videoItem;
                // A finished download gets the done label and background, and the download button
                // is disabled.
                if(mVideoHistoryModel.is_download_finished == 1){
                    img_download.setVisibility(View.GONE);
                    tv_progress.setText(mCtx.getResources().getString(R.string.p6_has_download));
                    ll_download.setBackgroundResource(R.mipmap.stories_download_finished);
                    ll_download.setEnabled(false);
                }
            }

            mszFilePath = mVideoHistoryModel.video_url;

            // Tapping the play icon resumes the player if one exists. Image pages have no player,
            // so on them the tap only hides the icon.
            img_play.setOnClickListener((view)->{
                img_play.setVisibility(View.GONE);
                if(player != null){
                    player.setPlayWhenReady(true);
                }
            });

            // The event name depends on the login mode. The item is sent to whatever handles
            // ACTION_START_DOWNLOAD_INS, and the button stays disabled until a progress or failure
            // broadcast for this URL arrives.
            ll_download.setOnClickListener((view)->{
                if(mIsFreeLogin){
                    FirebaseUtils.logEvent(mCtx, "POST_NOLOGIN_WEB_DOWNLOAD");
                }
                else {
                    FirebaseUtils.logEvent(mCtx, "STORY_DOWNLOAD_START");
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_START_DOWNLOAD_INS");
                intent.putExtra("videoInfo", mVideoHistoryModel);
                mCtx.sendBroadcast(intent);

                img_download.setVisibility(View.GONE);
                tv_progress.setText("0.0%");
                ll_download.setEnabled(false);
            });

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_DOWNLOAD_PROGRESS");
            intentFilter.addAction("ACTION_DOWNLOAD_FAIL");
            // RECEIVER_NOT_EXPORTED (API 33+) delivers only broadcasts from this app. The receiver is
            // registered here and unregistered in onDestroy, so it stays active while the fragment
            // is paused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mCtx.registerReceiver(mBroadcastRecv, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mCtx.registerReceiver(mBroadcastRecv, intentFilter);
            }
        }

        public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The item may be missing from the broadcast, so it is null-checked before use.
                VideoHistoryModel videoItem = (VideoHistoryModel)intent.getSerializableExtra("videoInfo");
                if("ACTION_DOWNLOAD_PROGRESS".equals(intent.getAction())){
                    // Every registered page receives each broadcast; only the page whose video URL
                    // matches updates its views.
                    if(videoItem != null && videoItem.video_url != null && videoItem.video_url.equals(mVideoHistoryModel.video_url)){
                        ll_download.setEnabled(false);
                        // has_download_percent is a fraction: 0.456 becomes "45.6%".
                        tv_progress.setText(String.format("%.1f%%", videoItem.has_download_percent * 100));
                        if(videoItem.is_download_finished == 1){
                            // In free-login mode a finished download also pauses playback and
                            // shows the play icon.
                            if(mIsFreeLogin){
                                FirebaseUtils.logEvent(mCtx, "POST_NOLOGIN_WEB_DOWNLOAD_OK");
                                if(player != null){
                                    player.setPlayWhenReady(false);
                                    img_play.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                FirebaseUtils.logEvent(mCtx, "STORY_DOWNLOAD_OK");
                            }
                            tv_progress.setText(mCtx.getResources().getString(R.string.p6_has_download));
                            img_download.setVisibility(View.GONE);
                            ll_download.setBackgroundResource(R.mipmap.stories_download_finished);
                        }
                    }
                } else if("ACTION_DOWNLOAD_FAIL".equals(intent.getAction())
                        && (videoItem == null || (videoItem.video_url != null && videoItem.video_url.equals(mVideoHistoryModel.video_url)))){
                    // Failures are matched by URL like progress; one without its item reaches
                    // every page.
                    ll_download.setEnabled(true);
                    // Re-enabling the button lets the user start the download again.
                    tv_progress.setText(StringUtils.getRsString(mCtx, "download_error"));
                }
            }
        };

        @Override
        public View setView(LayoutInflater inflater) {
            // Inflates with no parent; the fragment machinery attaches the view.
            return inflater.inflate(R.layout.fragment_stories_play, null);
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public void initData(View contentView) {

        }

        public void setPlayCompleteCallback(IPlayCallback callback){
            this.mPlayCompleteCallback = callback;
        }

        /**
         * Counts as playing only when ready and set to play. Buffering counts as not playing, so a
         * tap during buffering sets play-when-ready to true.
         */
        public boolean isPlaying() {
            return player != null
                    && player.getPlaybackState() == Player.STATE_READY
                    && player.getPlayWhenReady();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // onPause has normally already released the player, so the player branch here acts
            // only if the page is destroyed without pausing.
            if(mTimer != null) mTimer.cancel();
            if(player != null)
            {
                player.seekToDefaultPosition();
                player.stop(true);
                player.release();
                player = null;
            }
            // Balances the registration made in initControl, which must have run before this
            // point.
            mCtx.unregisterReceiver(mBroadcastRecv);
        }

        @Override
        public void onPause() {
            super.onPause();
            if(player != null)
            {
                // Releasing here makes the next onResume build a new player and restart from the
                // start, and stops the page from playing while off screen.
                player.stop();
                player.release();
                player = null;
            }
            // Resetting the count means an image page shown again starts its 4 seconds over.
            nSeconds = 0;
            if(mTimer != null)
            {
                mTimer.cancel();
            }
        }

        private void initPlayer(){
            img_preview.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            // The timer starts before the player exists; mHandler skips video ticks while player
            // is null. TimerTask runs on the timer's thread, so it posts to mHandler rather than
            // touching views.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }, 0,1000);
            // player is null after every onPause, so this branch runs on each resume. The else
            // branch only rewinds a player that reached its end.
            if (player == null) {
                DefaultTrackSelector trackSelector = new DefaultTrackSelector();
                player = ExoPlayerFactory.newSimpleInstance(mCtx, trackSelector);
                playerView.setPlayer(player);

                // Shrink the containers of the previous button and the progress bar to hide them
                View view = this.view.findViewById(R.id.exo_prev);
                if(view != null){
                    View parentView = (View)view.getParent();
                    if(parentView != null){
                        // A 1-pixel size keeps the containers in the layout but out of sight.
                        parentView.getLayoutParams().width = 1;
                        parentView.getLayoutParams().height = 1;
                    }
                }

                view = this.view.findViewById(R.id.exo_progress);
                if(view != null){
                    View parentView = (View)view.getParent();
                    if(parentView != null){
                        parentView.getLayoutParams().width = 1;
                        parentView.getLayoutParams().height = 1;
                    }
                }
                // The user agent is used only in the cookie branch below.
                String userAgent = Util.getUserAgent(mCtx,
                        getResources().getString(R.string.app_name));

                // Without a cookie, requests use the fixed user agent string passed here.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mCtx, "AppleWebKit");

                if (cookie != null) {
                    HttpDataSource.BaseFactory baseFactory = new DefaultHttpDataSourceFactory(userAgent, null);
                    baseFactory.getDefaultRequestProperties().set("Cookie", cookie);
                    dataSourceFactory = new DefaultDataSourceFactory(mCtx.getApplicationContext(), null, baseFactory);
                }

                // The extractor source plays a single progressive file from the URL in
                // mszFilePath.
                ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mszFilePath));

                player.prepare(mediaSource);
                player.setPlayWhenReady(mIsAutoPlay);
                // Each ACTION_DOWN toggles between play and pause. Returning false lets PlayerView
                // handle the touch as well.
                playerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            if(player == null) return false;
                            if(isPlaying()){
                                player.setPlayWhenReady(false);
                                img_play.setVisibility(View.VISIBLE);
                            }
                            else {
                                player.setPlayWhenReady(true);
                                img_play.setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }
                });

                player.addListener(new Player.DefaultEventListener() {
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        super.onPlayerError(error);
                        Toast.makeText(mCtx, "Can't play this video!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // Any state with play-when-ready true hides the spinner and play icon. The
                        // buffering branch below then shows the spinner again if needed.
                        if(playWhenReady == true){
                            progressBar.setVisibility(View.GONE);
                            img_play.setVisibility(View.GONE);
                        }
                        // The end of the video advances the pager through the activity's callback.
                        if (playbackState == Player.STATE_ENDED) {
                            if(mPlayCompleteCallback != null)
                                mPlayCompleteCallback.onPlayCompleted();
                        }
                        else if(playbackState == Player.STATE_BUFFERING){
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        super.onPlayerStateChanged(playWhenReady, playbackState);
                    }
                });
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
        }

        private void initImagePreview(){
            // Shows the image view and the spinner. The spinner stays until Glide reports the
            // image ready.
            img_preview.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            img_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mIsImagePaused){
                        img_play.setVisibility(View.GONE);
                    }
                    else {
                        img_play.setVisibility(View.VISIBLE);
                    }
                    mIsImagePaused = !mIsImagePaused;
                }
            });
            // video_url holds the image address for image items.
            RequestBuilder<Drawable> requestBuilder = Glide.with(mCtx)
                    .load(mVideoHistoryModel.video_url);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide. No timer starts, so a failed
                    // image never advances on its own.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // If the page was paused while loading, no timer starts, so a hidden page
                    // neither ticks nor advances the pager.
                    if(isResumed()){
                        progressBar.setVisibility(View.GONE);
                        nSeconds = 0;
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(0);
                            }
                        }, 0,1000);
                    }
                    else {
                        Log.d(StoriesPlayFragment.class.getName(), "is paused....");
                    }
                    return false;
                }
            }).into(img_preview);
        }

        // Ticks once a second: images advance after 4 seconds, videos report the player position
        public Handler mHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Without a callback, ticks are ignored.
                if(mPlayCompleteCallback != null)
                {
                    if(VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(mVideoHistoryModel.media_type)){
                        if(mIsImagePaused) return;
                        ++nSeconds;
                        // With 4 as the bar maximum, the third tick fills the bar to 3 of 4.
                        mPlayCompleteCallback.onUpdateProgress(nSeconds, 4);
                        // Once the count reaches 4, the pager moves to the next page; on the last
                        // page onPlayCompleted does nothing.
                        if(nSeconds >= 4){
                            mPlayCompleteCallback.onPlayCompleted();
                        }
                    }
                    else {
                        if(player != null){
                            Log.d("EXO EXO", "" + (int)player.getCurrentPosition() + "！" + (int)player.getDuration());
                            // Position and duration are in milliseconds and become the bar's
                            // progress and maximum.
                            mPlayCompleteCallback.onUpdateProgress((int)player.getCurrentPosition(), (int)player.getDuration());
                        }
                    }
                }
            }
        };

        @Override
        public void onResume() {
            super.onResume();
            // media_type decides between image and video. Only the visible page is resumed, so
            // only one page plays at a time.
            if(VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(mVideoHistoryModel.media_type)){
                initImagePreview();
            }
            else {
                initPlayer();
            }
        }
    }
}
