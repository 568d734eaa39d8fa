// Stand-in for ExoPlayer 2 (not served here): a player without renderers that keeps a player's state and reports it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * prepare: BUFFERING, then READY (or an error for a missing local file); the clock runs while READY
 * and playWhenReady; at a known duration the state becomes ENDED. Listeners hear of the app's own
 * calls at once and of playback's changes later on the creating thread's looper, as from a player;
 * nothing is reported after release.
 */
public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler handler;
    private final List<EventListener> listeners = new ArrayList<>();
    private final Runnable endTask = this::onEnd;
    private ExtractorMediaSource source;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long durationMs = TIME_UNSET;
    private long positionMs, clockBaseMs;

    SimpleExoPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final ExtractorMediaSource mediaSource) {
        source = mediaSource;
        positionMs = 0;
        durationMs = TIME_UNSET;
        setState(playWhenReady, STATE_BUFFERING, false);
        handler.post(() -> {
            if (source != mediaSource || playbackState != STATE_BUFFERING) return;
            Uri uri = mediaSource.getUri();
            String scheme = uri.getScheme();
            if ((scheme == null || "file".equals(scheme))
                    && (uri.getPath() == null || !new File(uri.getPath()).exists())) {
                final ExoPlaybackException error = ExoPlaybackException.createForSource(
                        new FileNotFoundException(String.valueOf(uri.getPath())));
                for (EventListener l : new ArrayList<>(listeners)) l.onPlayerError(error);
                setState(playWhenReady, STATE_IDLE, true);
                return;
            }
            // Network streams are never opened here, so their duration stays unset and playback
            // never reaches ENDED, unlike ExoPlayer, which learns the duration from the stream
            // itself.
            if (!"http".equals(scheme) && !"https".equals(scheme)) durationMs = readDuration(uri);
            // Any existing local file reaches READY here, even one that holds no playable media,
            // unlike ExoPlayer, which reports a source error for content it cannot extract.
            setState(playWhenReady, STATE_READY, true);
        });
    }

    private long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? TIME_UNSET : Long.parseLong(value);
        } catch (RuntimeException e) {
            return TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        setState(playWhenReady, playbackState, false);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!isRunning()) return positionMs;
        long pos = positionMs + SystemClock.elapsedRealtime() - clockBaseMs;
        return durationMs == TIME_UNSET ? pos : Math.min(pos, durationMs);
    }

    public void seekTo(long positionMs) {
        long to = Math.max(0, durationMs == TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        boolean ended = playbackState == STATE_ENDED && to < durationMs;
        this.positionMs = to;
        clockBaseMs = SystemClock.elapsedRealtime();
        // A seek back from ENDED goes straight to READY and other seeks change no state, whereas
        // ExoPlayer usually passes through BUFFERING while it seeks.
        if (ended) setState(playWhenReady, STATE_READY, false);
        else scheduleEnd();
    }

    public void seekToDefaultPosition() {
        seekTo(0);
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        if (reset) {
            source = null;
            durationMs = TIME_UNSET;
        }
        setState(playWhenReady, STATE_IDLE, false);
        if (reset) positionMs = 0;
    }

    public void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        stop(false);
    }

    private boolean isRunning() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private void setState(final boolean newPlayWhenReady, final int newState, boolean fromPlayback) {
        if (newPlayWhenReady == playWhenReady && newState == playbackState) return;
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
        playWhenReady = newPlayWhenReady;
        playbackState = newState;
        scheduleEnd();
        Runnable report = () -> {
            for (EventListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(newPlayWhenReady, newState);
        };
        if (fromPlayback) handler.post(report);
        else report.run();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (isRunning() && durationMs != TIME_UNSET) {
            handler.postDelayed(endTask, Math.max(0, durationMs - positionMs));
        }
    }

    private void onEnd() {
        if (isRunning() && getCurrentPosition() >= durationMs) setState(playWhenReady, STATE_ENDED, true);
        else scheduleEnd();
    }
}
