/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which is not served by any repository this
 * build can reach. It decodes and renders nothing: it only runs a player's course on a clock, so
 * that the app's player code runs. All listeners are called on the main Looper.
 *
 * - setDataSource stores the source; the duration is taken from its "duration" query parameter (in
 *   ms, e.g. "...mp4?duration=90000"), else it is 60 s.
 * - prepareAsync reports onPrepared; start() before that starts playing once prepared.
 * - While playing, the position follows the clock and onInfo(10004, position in ms) is reported
 *   every 40 ms, as for each frame of a 25 fps video; getRtmpVideoTimestamp() returns the same
 *   position.
 * - pause() holds the position, start() resumes, seekTo moves it and reports onSeekComplete.
 * - Reaching the duration reports onCompletion and stops the clock.
 * - stop() returns to idle (a new source may be set), release() also drops the listeners.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.HashMap;

public class PLMediaPlayer {

    private static final int MEDIA_INFO_VIDEO_TIMESTAMP = 10004;
    private static final long DEFAULT_DURATION = 60 * 1000;
    private static final long TICK = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.IDLE;
    private String dataSource;
    private long duration;
    private long position;
    private long lastTick;
    private boolean startWhenPrepared;

    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;
    private PLOnSeekCompleteListener onSeekCompleteListener;
    private PLOnInfoListener onInfoListener;
    private PLOnBufferingUpdateListener onBufferingUpdateListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
            if (position >= duration) {
                state = PlayerState.COMPLETED;
                if (onInfoListener != null) onInfoListener.onInfo(MEDIA_INFO_VIDEO_TIMESTAMP, (int) position);
                if (onCompletionListener != null) onCompletionListener.onCompletion();
                return;
            }
            if (onInfoListener != null) onInfoListener.onInfo(MEDIA_INFO_VIDEO_TIMESTAMP, (int) position);
            handler.postDelayed(this, TICK);
        }
    };

    public PLMediaPlayer(Context context) {
    }

    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setDataSource(String path) {
        dataSource = path;
        position = 0;
        duration = DEFAULT_DURATION;
        String query = Uri.parse(path).getQueryParameter("duration");
        if (query != null) {
            try {
                duration = Long.parseLong(query);
            } catch (NumberFormatException e) {
                // keeps the default
            }
        }
    }

    public void prepareAsync() {
        state = PlayerState.PREPARING;
        final long begin = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != PlayerState.PREPARING) return;
                state = PlayerState.PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared((int) (SystemClock.uptimeMillis() - begin));
                }
                if (startWhenPrepared) start();
            }
        });
    }

    public void start() {
        if (state == PlayerState.PREPARING) {
            startWhenPrepared = true;
        } else if (state == PlayerState.PREPARED || state == PlayerState.PAUSED
                || state == PlayerState.COMPLETED) {
            if (state == PlayerState.COMPLETED) position = 0;
            startWhenPrepared = false;
            state = PlayerState.PLAYING;
            lastTick = SystemClock.uptimeMillis();
            handler.postDelayed(tick, TICK);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (state == PlayerState.PLAYING) {
            advance();
            handler.removeCallbacks(tick);
            state = PlayerState.PAUSED;
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        startWhenPrepared = false;
        position = 0;
        if (state != PlayerState.DESTROYED) state = PlayerState.IDLE;
    }

    public void release() {
        stop();
        state = PlayerState.DESTROYED;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onSeekCompleteListener = null;
        onInfoListener = null;
        onBufferingUpdateListener = null;
    }

    public void seekTo(long msec) {
        if (state == PlayerState.PLAYING) advance();
        position = Math.max(0, Math.min(msec, duration));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete();
            }
        });
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (state == PlayerState.PLAYING) advance();
        return position;
    }

    public long getRtmpVideoTimestamp() {
        return getCurrentPosition();
    }

    public HashMap<String, String> getMetadata() {
        return new HashMap<>();
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    /**
     * Moves the position on by the time passed since the last call while playing.
     */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        position = Math.min(duration, position + now - lastTick);
        lastTick = now;
    }
}
