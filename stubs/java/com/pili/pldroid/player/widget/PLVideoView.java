/*
 * Stand-in for PLDroidPlayer's video view (com.pili.pldroid.player.widget), which is not served by
 * any repository this build can reach. A plain FrameLayout that shows nothing: it plays through an
 * internal stand-in PLMediaPlayer (see there for the course of play and the duration rule) and
 * hands itself to the media controller as the player control.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {

    private final PLMediaPlayer player;

    public PLVideoView(Context context) {
        super(context);
        player = new PLMediaPlayer(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new PLMediaPlayer(context);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        player = new PLMediaPlayer(context);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        player = new PLMediaPlayer(context);
    }

    /**
     * Sets the source and prepares it; start() may be called at once.
     */
    public void setVideoPath(String path) {
        player.stop();
        player.setDataSource(path);
        player.prepareAsync();
    }

    public void setMediaController(IMediaController controller) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    public long getRtmpVideoTimestamp() {
        return player.getRtmpVideoTimestamp();
    }

    public long getVideoBitrate() {
        return 0;
    }

    public int getVideoFps() {
        return 0;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    /**
     * Playback ends with the view, as with a real video surface.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.stop();
    }
}
