/*
 * Shows one SeekBar in a PopupWindow pinned to the bottom of the anchor, and maps between player
 * time and a 0 to 1000 bar scale. The player calls setMediaPlayer and setAnchorView, then show and
 * hide; show needs the anchor to be set first. Hiding after a timeout is a runnable posted on the
 * anchor view. Seeking happens only when the user releases the bar.
 */
package net.lanrelor.zldd_student.media;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.pili.pldroid.player.IMediaController;

/**
 * Playback controls for a PLVideoView: a seek bar in a PopupWindow shown at the bottom of the
 * anchor view. Releasing the bar seeks the player, and getSeekPosition keeps that position.
 */
public class MediaController implements IMediaController, SeekBar.OnSeekBarChangeListener {

    /**
     * Bar resolution: each step is a thousandth of the duration, so on a 120000 ms video one step
     * is 120 ms.
     */
    private static final int MAX_PROGRESS = 1000;

    private final PopupWindow mWindow;
    private final SeekBar mProgress;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private MediaPlayerControl mPlayer;
    private View mAnchor;
    private long mSeekPosition;

    public MediaController(Context context) {
        mProgress = new SeekBar(context);
        mProgress.setMax(MAX_PROGRESS);
        mProgress.setOnSeekBarChangeListener(this);
        mWindow = new PopupWindow(mProgress, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PopupWindow getPopupWindow() {
        return mWindow;
    }

    /**
     * The position in ms of the last seek made with the seek bar, 0 before any.
     */
    public long getSeekPosition() {
        return mSeekPosition;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    @Override
    public void show() {
        show(3000);
    }

    /**
     * timeout is in ms; 0 keeps the controls shown until hide().
     */
    @Override
    public void show(int timeout) {
        // Without an anchor there is nowhere to show the popup or post the hide timer, so show
        // does nothing until setAnchorView.
        if (mAnchor == null) {
            return;
        }
        // A duration of 0 or less means it is not known yet, and skipping avoids a division by
        // zero; for example 30000 of 120000 ms gives progress 250.
        if (mPlayer != null && mPlayer.getDuration() > 0) {
            mProgress.setProgress((int) (mPlayer.getCurrentPosition() * MAX_PROGRESS / mPlayer.getDuration()));
        }
        if (!mWindow.isShowing()) {
            mWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
        }
        // Clearing the pending hide first means each show restarts the timer and at most one hide
        // is queued; a timeout of 0 leaves none.
        mAnchor.removeCallbacks(mHideRunnable);
        if (timeout != 0) {
            mAnchor.postDelayed(mHideRunnable, timeout);
        }
    }

    @Override
    public void hide() {
        mWindow.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mWindow.isShowing();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mProgress.setEnabled(enabled);
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mPlayer != null) {
            // The reverse of the mapping in show: progress 250 on a 120000 ms video seeks to 30000
            // ms.
            mSeekPosition = mPlayer.getDuration() * seekBar.getProgress() / MAX_PROGRESS;
            mPlayer.seekTo(mSeekPosition);
        }
    }
}
