/*
 * Plays one video with ExoPlayer, taking its path from the fragment arguments. initApp builds the
 * player, a data source (optionally sending a Cookie header) and the media source, then prepares
 * playback. The player listener keeps the play button and spinner in step with playWhenReady.
 * Controller visibility and orientation changes are passed to the host through
 * IPlayerViewOnTouchCallback, together with whether the screen is landscape. Pausing stops
 * playback, and destroying the fragment releases the player.
 */
package com.belraria.videodownloader.activity.fragmentmedia;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;

import org.xutils.ViewInjector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_media_video)
public class MediaVideoFragment extends BaseFragment {
    /**
     * The callback is stored in a field, not in the arguments Bundle, so only this instance holds
     * it.
     */
    public static BaseFragment newInstance(String szFilePath, IPlayerViewOnTouchCallback callback) {
        MediaVideoFragment f = new MediaVideoFragment();
        f.setmPlayerViewOnTouchCallback(callback);
        Bundle data = new Bundle();
        data.putSerializable("filePath", szFilePath);
        f.setArguments(data);
        return f;
    }

    /**
     * Receives a View visibility constant such as VISIBLE or GONE and whether the fragment is in
     * landscape, so the host can show or hide its own bar.
     */
    public interface IPlayerViewOnTouchCallback {
        public void onNavbarIsVisible(int visible, boolean isLandscape);
    }

    @ViewInject(R.id.player_view)
    public PlayerView playerView;
    @ViewInject(R.id.img_play)
    public ImageView img_play;
    @ViewInject(R.id.progresbar_video_play)
    public ProgressBar progressBar;

    public SimpleExoPlayer player;
    /**
     * When it is non-null, initApp sends it as a Cookie header on HTTP requests. When it is null,
     * the plain default data source is used.
     */
    public String cookie = null;
    public String mszFilePath;
    /**
     * Must be set before initData runs, because initApp reads it only once when it calls
     * setPlayWhenReady.
     */
    public boolean mIsAutoPlay = false;
    public boolean mIsLandscape = false;
    public IPlayerViewOnTouchCallback mPlayerViewOnTouchCallback;

    public void setmPlayerViewOnTouchCallback(IPlayerViewOnTouchCallback callback) {
        mPlayerViewOnTouchCallback = callback;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }

    @Override
    public View setView(LayoutInflater inflater) {
        ViewInjector injector = x.view();
        return injector.inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        mszFilePath = getArguments().getString("filePath");
        // player is created later, in initData, so a tap on this button relies on initData having
        // already run.
        img_play.setOnClickListener(v -> {
            img_play.setVisibility(View.GONE);
            player.setPlayWhenReady(true);
        });
    }

    @Override
    public void initData(View view) {
        initApp();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the host bar, while portrait always shows it again, whatever the
        // controller's visibility is at that moment.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
            onLandscape(View.GONE);
        } else {
            mIsLandscape = false;
            if (mPlayerViewOnTouchCallback != null)
                mPlayerViewOnTouchCallback.onNavbarIsVisible(View.VISIBLE, false);
        }
    }

    private void onLandscape(int visible) {
        if(mPlayerViewOnTouchCallback != null)
            mPlayerViewOnTouchCallback.onNavbarIsVisible(visible, mIsLandscape);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets to the default position and stops with reset=true, which clears the prepared
        // media before release frees the player.
        player.seekToDefaultPosition();
        player.stop(true);
        player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses. Playback does not resume when the fragment returns, and the listener then
        // shows the play button.
        player.setPlayWhenReady(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initApp() {
        // Order matters here: the player is attached to the view, and the media source is
        // prepared, before playWhenReady and the listener are set.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        player = ExoPlayerFactory.newSimpleInstance(mCtx, trackSelector);
        playerView.setPlayer(player);
        playerView.setResizeMode(com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

        // Shrink the previous/next buttons so they are effectively hidden
        View btnPrevEpi = view.findViewById(R.id.exo_prev);
        btnPrevEpi.getLayoutParams().width = 1;
        btnPrevEpi.getLayoutParams().height = 1;

        View btnNextEpi = view.findViewById(R.id.exo_next);
        btnNextEpi.getLayoutParams().width = 1;
        btnNextEpi.getLayoutParams().height = 1;

        // Produces DataSource instances through which media data is loaded.
        String user_agent = Util.getUserAgent(mCtx, getResources().getString(R.string.app_name));
        // The default factory reads file and content URIs as well as http, so the same path string
        // works for local files and remote URLs.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mCtx, user_agent);
        // With a cookie, the HTTP part of the factory is replaced by one whose default request
        // properties include the Cookie header. Non-HTTP URIs are unaffected.
        if (cookie != null) {
            DefaultHttpDataSourceFactory dataSourceFactoryHttp = new DefaultHttpDataSourceFactory(user_agent, /* listener= */ null);
            dataSourceFactoryHttp.getDefaultRequestProperties().set("Cookie", cookie);
            dataSourceFactory = new DefaultDataSourceFactory(mCtx.getApplicationContext(), null, dataSourceFactoryHttp);
        }

        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mszFilePath));
        player.prepare(videoSource);
        player.setPlayWhenReady(mIsAutoPlay);
        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException e) {
                super.onPlayerError(e);
                Toast.makeText(mCtx, "Can't play this video!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The listener reacts only to playWhenReady, not to playbackState: while playing,
                // the spinner and play button are hidden, and when paused, the play button comes
                // back.
                if(playWhenReady) {
                    progressBar.setVisibility(View.GONE);
                    img_play.setVisibility(View.GONE);
                } else {
                    img_play.setVisibility(View.VISIBLE);
                }
                super.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });

        // The host bar starts hidden, and the controller is hidden, too, until the user touches
        // the player.
        onLandscape(View.GONE);
        playerView.hideController();
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                // Each controller show or hide is passed on to the host 60 ms later, on a new
                // Handler of the current thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLandscape(visibility);
                    }
                },60);

            }
        });
    }
}
