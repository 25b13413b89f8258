/*
 * Screen for video playback that acts as a PlayerView for the player side. onCreate inflates the
 * layout, finds the control and buffering views, and reads the lesson id and title from the
 * intent. The player asks getAvailableHolder for a drawing surface and gets null unless
 * videoHolderAvailable is true. A click on a view with this listener toggles the playback-controls
 * panel.
 */
package net.lanrelor.zldd_student.ui.videoplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.player.PlayerView;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, PlayerView {

    private static final String TAG = "ZLDDPlayerActivity";
    private ImageView             mIVPlaybackIcon;
    private TextView              mStatInfoTextView;
    private TextView              mTVPlayTime;
    private TextView              mTVBufRate;
    private ConstraintLayout      mCLPlayControls;
    private ConstraintLayout      mCLBuffering;
    private SurfaceView           mSurfaceView;
    private String                mLessonId;
    private String                mTitle;
    private String                mLiveUrl;
    /**
     * Gates getAvailableHolder: the SurfaceView's holder is returned only while this is true.
     */
    private boolean               videoHolderAvailable = false;
    /**
     * Tracks the controls panel's shown state; it starts false, so the first toggle makes the
     * panel visible.
     */
    private boolean               controlsVisible;
    private boolean               bufferingVisible;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.activity_player);

        mSurfaceView = findViewById(R.id.sv_player);
        mCLPlayControls = findViewById(R.id.cl_play_controls);
        mIVPlaybackIcon = findViewById(R.id.iv_play_controls_play);
        mTVPlayTime = findViewById(R.id.tv_play_controls_time);
        mCLBuffering = findViewById(R.id.cl_play_controls_buffering);
        mTVBufRate = findViewById(R.id.tv_play_controls_buffer_rate);

        // getStringExtra gives null when the intent lacks the extra.
        mLessonId = getIntent().getStringExtra("lessonId");
        mTitle = getIntent().getStringExtra("title");
    }

    @Override
    public SurfaceHolder getAvailableHolder() {
        if (videoHolderAvailable) {
            return mSurfaceView.getHolder();
        }
        return null;
    }

    @Override
    public void showVideoProgress(int progressTime, int totalduration) {

    }

    @Override
    public void showAsLive() {

    }

    @Override
    public void showBufferStatus(int bufferStatus) {
        // Only the flag is recorded; the buffering views are left unchanged.
        bufferingVisible = true;
    }

    @Override
    public void hideBufferStatus() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
        toggleControls();
    }

    private void toggleControls() {
        // Reading and flipping the flag under one lock keeps the panel's visibility and the flag
        // paired.
        synchronized (this) {
            if (controlsVisible) {
                mCLPlayControls.setVisibility(View.GONE);
            } else {
                mCLPlayControls.setVisibility(View.VISIBLE);
            }
            controlsVisible = !controlsVisible;
        }
    }
}
