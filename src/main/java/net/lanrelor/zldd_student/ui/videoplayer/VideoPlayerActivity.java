/*
 * Plays a lesson in a ZPLVideoView and reports playback events to the server through playStats.
 * The url comes from the liveUrl extra or, when that is null or empty, from a lookup by lesson id.
 * playLiveUrl then reports a start, sets the path, starts playback, attaches a MediaController and
 * binds OldPlayerService. Every report sends network type 1 when the url starts with "rtmp" and 2
 * otherwise, along with the view's stats string and instance id. Listeners on the view report
 * seeks, completion and heartbeats, and record the position on info code 10004.
 */
package net.lanrelor.zldd_student.ui.videoplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.media.MediaController;
import net.lanrelor.zldd_student.media.ZPLVideoView;
import net.lanrelor.zldd_student.service.OldPlayerService;

import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity {


    private static final String TAG = "VideoPlayerActivity";

    private String mLessonId;
    private ZPLVideoView mVideoView;
    private SurfaceView mSurfaceView;
    private TextView mStatInfoTextView;
    private MediaController mMediaController;
    private String mLiveUrl;

    /**
     * Action codes passed to report and sent as the last playStats argument.
     */
    private static final int ACTION_START = 1;
    private static final int ACTION_END = 2;
    private static final int ACTION_HEARTBEAT = 3;
    private static final int ACTION_EXIT = 4;
    private static final int ACTION_SEEK = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive sticky mode hides the navigation and status bars; these flags need API 19,
        // hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    // hide status bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: extras are read first, the layout is inflated before views are looked up,
        // and listeners are set before initData can start playback.
        getFromIntent();
        setLayoutContentView();
        bindViewInstance();
        setListener();

        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mMediaController is null until playLiveUrl runs, which may be after a lookup.
        if (mMediaController != null)
            mMediaController.getPopupWindow().dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // conn is only created in playLiveUrl, so a screen left before a url arrived skips the
        // unbind.
        if (conn != null)
            unbindService(conn);
    }

    protected void getFromIntent() {
        mLessonId = getIntent().getStringExtra("lessonId");
        mLiveUrl = getIntent().getStringExtra("liveUrl");
    }

    protected void setLayoutContentView() {
        setContentView(R.layout.activity_video_player);
    }

    protected void bindViewInstance() {
        mVideoView = findViewById(R.id.VideoView);
        mStatInfoTextView = findViewById(R.id.StatInfoTextView);
    }

    PlayerConnector conn;

    private OldPlayerService playerService;

    protected void setListener() {
        mVideoView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnReportListener(mOnReportListener);
    }

    protected void initData() {
        // A null or empty liveUrl extra, as from the two-argument actionStart, triggers the
        // lookup; otherwise playback starts at once.
        if (mLiveUrl == null || mLiveUrl.length() == 0) {
            getLiveUrl(mLessonId);
        } else {
            playLiveUrl(mLiveUrl);
        }
    }

    protected void playLiveUrl(String url) {
        mLiveUrl = url;
        Log.d(TAG, "onResponse: 设置 playback url: " + url);
        // A url starting with rtmp reports network type 1 and any other url 2; the start report
        // goes out before the path is set.
        if (mLiveUrl.startsWith("rtmp"))
            report(ACTION_START, 1);
        else
            report(ACTION_START, 2);
        mVideoView.setVideoPath(mLiveUrl);
        Log.d(TAG, "onResponse: 开始播放");
        // Non-rtmp sources are sought to 45 * 1000 = 45000 ms before start; rtmp streams start
        // without a seek.
        if (!mLiveUrl.startsWith("rtmp")) {
            mVideoView.seekTo(45 * 1000);
        }
        mVideoView.start();
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);

        // Binding follows playback start; the connection is kept in conn so onDestroy can unbind
        // it.
        Intent intent = new Intent();
        intent.setClass(VideoPlayerActivity.this, OldPlayerService.class);
        conn = new PlayerConnector();
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    /**
     * Only logs the connection; a disconnect clears playerService.
     */
    private class PlayerConnector implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected: disconnected");
            playerService = null;
        }

    }

    public void getLiveUrl(String lessonId) {
        CommonApi.client(CommonApi.LegacyBaseUrl)
                .liveUrl(lessonId)
                .enqueue(
                        ApiClient.callback(new ApiCallBack() {
                            @Override
                            public void onSuccess(int status, String msg, JSONObject result) {
                                // A screen already left neither plays nor binds.
                                if (isDestroyed()) return;
                                // Only rtmpUrl is read; when absent it arrives as an empty string,
                                // which playLiveUrl treats as non-rtmp, network type 2.
                                String rtmpUrl = result.optString("rtmpUrl");
                                playLiveUrl(rtmpUrl);
                            }

                            @Override
                            public void onFail(int status, String msg, JSONObject result) {
                                Toast.makeText(VideoPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        })
                );
    }


    private PLOnSeekCompleteListener mOnSeekCompleteListener = new PLOnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            long jump = mVideoView.getRtmpVideoTimestamp();
            long seek = mMediaController.getSeekPosition();
            // Each completed seek sends ACTION_SEEK with the network type taken from the rtmp
            // prefix.
            if (mLiveUrl.startsWith("rtmp"))
                report(ACTION_SEEK, 1);
            else
                report(ACTION_SEEK, 2);
        }
    };

    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {

        @Override
        public void onInfo(int what, int extra) {
            // On info code 10004 the view records a position: for rtmp, the video timestamp from
            // getRtmpVideoTimestamp; otherwise, the extra value delivered with the event.
            if (what == 10004) {
                if (mLiveUrl.startsWith("rtmp")) {
                    long timestamp = mVideoView.getRtmpVideoTimestamp();
                    Log.i(TAG, "onInfo: " + timestamp);
                    mVideoView.recordPosition(timestamp);
                } else {
                    mVideoView.recordPosition(extra);
                }
            }
        }
    };

    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            // Playback reaching its end sends ACTION_END.
            if (mLiveUrl.startsWith("rtmp"))
                report(ACTION_END, 1);
            else
                report(ACTION_END, 2);
        }
    };

    private ZPLVideoView.OnReportListener mOnReportListener = new ZPLVideoView.OnReportListener() {
        @Override
        public void onReport() {
            // Each onReport call from the view sends ACTION_HEARTBEAT.
            if (mLiveUrl.startsWith("rtmp"))
                report(ACTION_HEARTBEAT, 1);
            else
                report(ACTION_HEARTBEAT, 2);
        }
    };

    public static void actionStart(Context context, String lessonId) {
        // Launches without a url, so the screen looks one up by lesson id.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("lessonId", lessonId);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, String lessonId, String liveUrl) {
        // Supplies a url so the lookup is skipped, unless the url is null or empty.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("liveUrl", liveUrl);
        context.startActivity(intent);
    }

    private void updateStatInfo() {
        // Bitrate is divided by 1024 with integer division, so 2097152 becomes 2048 and shows as
        // 2048kbps; the label is set through runOnUiThread so the method can be called off the UI
        // thread.
        long bitrate = mVideoView.getVideoBitrate() / 1024;
        String stat = bitrate + "kbps, " + mVideoView.getVideoFps() + "fps";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatInfoTextView.setText(stat);
            }
        });
    }

    /**
     * Both callbacks are empty, so a report's outcome is neither retried nor shown; each call
     * reads the view's current stats string and instance id.
     */
    private void report(int action, int networkType) {
        CommonApi.client(CommonApi.LegacyBaseUrl)
                .playStats(mLessonId, mVideoView.statsString(), networkType, mVideoView.getInstanceId(), action)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int status, String msg, JSONObject result) {
                    }

                    @Override
                    public void onFail(int status, String msg, JSONObject result) {

                    }
                }, true));
    }
}
