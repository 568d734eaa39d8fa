/*
 * Plays one video with the platform VideoView and MediaController, using a file path from the
 * fragment arguments. initData attaches the controller and listeners and then sets the path.
 * onPrepared starts playback when auto-play is on, completion rewinds and shows the play button
 * again, and errors show a toast. The play button starts playback by hand, and pausing the
 * fragment pauses the video.
 */
package com.belraria.videodownloader.activity.fragmentmedia;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;

import org.xutils.ViewInjector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_media_video_1)
public class MediaVideoFragment1 extends BaseFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnTouchListener{

    /**
     * Unlike MediaVideoFragment, this takes no host callback and only passes the path through the
     * arguments.
     */
    public static BaseFragment newInstance(String szFilePath) {
        MediaVideoFragment1 f = new MediaVideoFragment1();
        Bundle data = new Bundle();
        data.putSerializable("filePath", szFilePath);
        f.setArguments(data);
        return f;
    }

    @ViewInject(R.id.videoView)
    public VideoView videoView;
    @ViewInject(R.id.img_play)
    public ImageView img_play;
    /**
     * Not injected: initVideoView creates it and attaches it to videoView.
     */
    public MediaController mMediaController;
    @ViewInject(R.id.progresbar_video_play)
    public ProgressBar progressBar;

    public String cookie = null;
    public String mszFilePath;
    public boolean mIsAutoPlay = false;

    @Override
    public View setView(LayoutInflater inflater) {
        ViewInjector injector = x.view();
        return injector.inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        mszFilePath = getArguments().getString("filePath");
        // Hides the button and starts playback. For the video to actually play, the VideoView must
        // have a path set, which initVideoView does.
        img_play.setOnClickListener(v -> {
            img_play.setVisibility(View.GONE);
            videoView.start();
        });
    }

    @Override
    public void initData(View view) {
        initVideoView();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses. onResume does not restart the video, so the user resumes it with the
        // controller or the play button.
        videoView.pause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }

    /**
     * The listeners are registered before setVideoPath, so the prepared, error and completion
     * callbacks for this source reach this fragment.
     */
    public void initVideoView() {
        mMediaController = new MediaController(mCtx);
        videoView.setMediaController(mMediaController);
        mMediaController.show();
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnTouchListener(this);
        videoView.setVideoPath(mszFilePath);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to the start and shows the play button again, so the next tap replays the video
        // from the beginning.
        img_play.setVisibility(View.VISIBLE);
        videoView.seekTo(0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(mCtx, "Can't play this video!", Toast.LENGTH_SHORT).show();
        // Returning true marks the error as handled, so VideoView does not also call onCompletion
        // or show its own error dialog.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(mIsAutoPlay) {
            // INVISIBLE hides the button but keeps its space in the layout, while the manual play
            // path uses GONE.
            img_play.setVisibility(View.INVISIBLE);
            videoView.start();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to VideoView's own handling, which shows or hides the
        // MediaController.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
