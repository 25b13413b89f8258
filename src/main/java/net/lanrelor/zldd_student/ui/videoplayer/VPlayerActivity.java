/*
 * Plays a lesson through a bound OldPlayerService, drawing onto this screen's SurfaceView and
 * mirroring playback in a seek bar and two time labels. When the surface is created, a stream
 * lookup by lesson id runs. If the response's isFree or flag is nonzero, the service is started
 * and bound, and onServiceConnected hands it the surface, the lesson id and a progress listener.
 * dragPosition and progressChangeable keep a user drag and service updates from fighting over the
 * seek bar. Tapping the video toggles the control overlays, and the exit button stops and unbinds
 * the service and closes the screen.
 */
package net.lanrelor.zldd_student.ui.videoplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.service.OldPlayerService;
import net.lanrelor.zldd_student.util.Converter;

import org.json.JSONObject;

public class VPlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "VPlayerActivity";

    private SurfaceView svPlayer;
    private TextView tvTime;
    private SeekBar sbPlayer;
    private TextView tvTotalTime;
    private ConstraintLayout clControls;

    /**
     * Created afresh and acquired on every onResume and released in onPause, so the lock is held
     * only while this screen is in the foreground.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Carries a position and a total and forwards both to listener when onProgress is called;
     * listener must be set first or the call throws.
     */
    public static class Progress {
        public long current;
        public long total;
        public ProgressListener listener;

        public void onProgress() {
            listener.onProgress(current, total);
        }
    }

    /**
     * The listener installed in onServiceConnected uses these values as the seek bar's progress
     * and max and formats both with Converter.msToMSString.
     */
    public interface ProgressListener {
        void onProgress(long current, long total);
    }

    /**
     * Seek target from the latest user drag, or -1 when none is pending. Only touch-driven changes
     * set it, so progress pushed by the service never turns into a seek; for example, dragging to
     * 90000 and releasing sends seek(90000) and resets this to -1.
     */
    private int dragPosition = -1;
    /**
     * Read from the lessonId extra; used for the stream lookup and handed to the service through
     * assignPlayTask.
     */
    private String mLessonId;

    /**
     * False while a finger is on the seek bar, so service updates stop moving the thumb under the
     * drag; the time labels keep updating.
     */
    private boolean progressChangeable = true;

    // player - seek bar related code
    @Override
    public void onProgressChanged(final SeekBar bar, int progress, boolean byTouchEvent) {
        if (byTouchEvent) {
            this.dragPosition = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        Log.i(TAG, "onStartTrackingTouch: 进度条 touchdown");
        this.progressChangeable = false;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar bar) {
        Log.i(TAG, "onStopTrackingTouch: 进度条 touchleave");
        Log.i(TAG, "onStopTrackingTouch: 进度条自身记录：" + bar.getProgress() + " "
                + Converter.msToMSString(bar.getProgress()) + ",dragPosition记录：" + this.dragPosition + " "
                + Converter.msToMSString(this.dragPosition));
        this.progressChangeable = true;
        // Sends at most one seek per drag. Before onServiceConnected there is no binder to seek.
        if (this.dragPosition != -1) {
            if (binder != null) binder.seek(dragPosition);
            this.dragPosition = -1;
        }
    }

    // player - player related code

    private OldPlayerService.PlayerBinder binder;
    private String url;
    /**
     * 0 until a lookup picks a url, then 2 for the replay url or 1 for the rtmp url.
     */
    private int streamType = 0;

    /**
     * On connect, this hands the surface and the lesson to the service and installs the progress
     * listener. bound records that unbindService may now be called.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            binder = (OldPlayerService.PlayerBinder) iBinder;
            Log.i(TAG, "onServiceConnected: " + binder.getInstanceId());
            // The surface is handed over here because the first surfaceCreated runs before any
            // bind, since binding only follows the lookup it starts, so binder is null there at
            // that point.
            binder.setSurface(svPlayer.getHolder());
            binder.assignPlayTask(mLessonId);
            binder.setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    if (sbPlayer.getMax() != 0)
                        sbPlayer.setMax((int) total);
                    if (progressChangeable)
                        sbPlayer.setProgress((int) current);
                    tvTime.setText(Converter.msToMSString(current));
                    tvTotalTime.setText(Converter.msToMSString(total));
                }
            });
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected: ");
            bound = false;
        }
    };
    private boolean bound = false;

    // on created, on destroy and related

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // The platform calls this two-argument form only for activities that persist across
        // reboots; the usual route is the one-argument onCreate below, and both end in init.
        super.onCreate(savedInstanceState, persistentState);
        Log.i(TAG, "onCreate: signature<1>");

        // keep screen on
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        try {
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held, and
            // ON_AFTER_RELEASE resets the user-activity timer on release so the screen does not
            // dim at once. A failure is only logged.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VPlayerActivity");
            mWakeLock.acquire();
        } catch (Exception e) {
            Log.e(TAG, "onResume: ", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null)
            mWakeLock.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate: signature<2>");

        init();
    }

    private void init() {
        // Views are looked up and listeners wired before the surface callback is added, since that
        // callback and the progress listener use them. Playback does not begin here; it waits for
        // surfaceCreated.
        setContentView(R.layout.activity_player_old);
        this.sbPlayer = findViewById(R.id.sb_player);
        svPlayer = findViewById(R.id.sv_player);
        svPlayer.setOnClickListener(this);
        clControls = findViewById(R.id.cl_play_controls_center);
        clControls.setOnClickListener(this);
        clProgress = findViewById(R.id.cl_play_controls_wrapper);
        clProgress.setOnClickListener(this);
        ivPlayBtn = findViewById(R.id.iv_play_controls_play);
        ivPlayBtn.setOnClickListener(this);
        ivExit = findViewById(R.id.iv_play_controls_exit);
        ivExit.setOnClickListener(this);
        sbPlayer.setOnSeekBarChangeListener(this);
        tvTime = findViewById(R.id.tv_player_time);
        tvTotalTime = findViewById(R.id.tv_player_total_time);

        mLessonId = getIntent().getStringExtra("lessonId");

        svPlayer.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                Log.i(TAG, "surfaceCreated: 首先设定 surface");
                // Binder is non-null only when the surface is recreated while already bound; the
                // same holder is set now and again 2000 ms later.
                if (binder != null) {
                    try {
                        binder.setSurface(holder);
                        // set the surface again after a delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.i(TAG, "run: surfaceCreated: 在handler中运行");
                                    binder.setSurface(holder);
                                } catch (Exception e) {
                                    Log.e(TAG, "run: surfaceCreated: 设定；  SURFACE 失败", e);
                                }
                            }
                        }, 2000);
                    } catch (Exception e) {
                        Log.e(TAG, "surfaceCreated: 设定 surface 失败 (0001)", e);
                    }
                } else {
                    Log.w(TAG, "surfaceCreated: binder is null，没法设定 surface");
                }
                Log.i(TAG, "surfaceCreated: surface created, setting surface holder");
                // This lookup runs on every surfaceCreated, not once per screen, so each new
                // surface repeats the lookup and, on success, the start and bind calls.
                CommonApi.client(CommonApi.LegacyBaseUrl)
                        .liveUrl(mLessonId)
                        .enqueue(ApiClient.callback(new ApiCallBack() {
                            @Override
                            public void onSuccess(int status, String msg, JSONObject result) {
                                // A screen already left neither starts nor binds the service.
                                if (isDestroyed()) return;
                                // Absent fields read as 0 or an empty string, so a response
                                // without isFree and flag counts as not allowed.
                                int isFree = result.optInt("isFree", 0), flag = result.optInt("flag", 0);
                                String rtmpUrl = result.optString("rtmpUrl");
                                String replayUrl = result.optString("replayUrl");
                                Log.i(TAG, "onSuccess: " + result.toString());
                                // Either field being nonzero allows playback. For example, isFree
                                // 0, flag 1, an empty replayUrl and a non-empty rtmpUrl give
                                // streamType 1 and the rtmp url. With both urls empty, streamType
                                // and url keep their previous values (0 and null on a first
                                // lookup), and the bind still happens.
                                if (isFree != 0 || flag != 0) {
                                    // prefer the replay url over the rtmp url
                                    if (replayUrl.length() > 0) {
                                        streamType = 2;
                                        url = replayUrl;
                                    } else if (rtmpUrl.length() > 0) {
                                        streamType = 1;
                                        url = rtmpUrl;
                                    }
                                    bindPlayerService(mLessonId, streamType, url);
                                } else {
                                    // With both fields 0 nothing is bound, so binder stays null
                                    // and the play, seek and overlay icon calls have nothing to
                                    // act on.
                                    Toast.makeText(VPlayerActivity.this, "你的观看次数已到，或未购买本课程", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(int status, String msg, JSONObject result) {
                                // The lookup is not retried; only a new surfaceCreated starts
                                // another.
                                Toast.makeText(VPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }));
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: onDestroy");
        // Unbinding here detaches the surface from the service but leaves a started service
        // running; only the exit button stops it.
        unbindPlayerService();
        super.onDestroy();
    }

    private void bindPlayerService(String lessonId, int streamType, String url) {
        Log.i(TAG, "bindPlayerService: prepare to bind player service");
        // Starting before binding keeps the service alive after this screen unbinds, until
        // stopService is called.
        startService(new Intent(this, OldPlayerService.class));
        bindService(new Intent(this, OldPlayerService.class), conn, BIND_AUTO_CREATE);
    }

    private void unbindPlayerService() {
        Log.i(TAG, "unbindPlayerService: prepare to unbind player service, unsetting surface");
        if (binder != null)
            binder.unsetSurface();
        // unbindService throws if the connection is not bound. bound is never reset, so exit
        // followed by onDestroy unbinds twice, and the catch absorbs the second call.
        if (bound)
            try {
                unbindService(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    // onclick handler

    private boolean controlsOn = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play_controls_exit:
                // Stopping comes before unbinding so that the unbind leaves no started service
                // behind; finish then leads to onDestroy.
                stopService(new Intent(VPlayerActivity.this, OldPlayerService.class));
                unbindPlayerService();
                finish();
                break;
            case R.id.iv_play_controls_play:
                Log.i(TAG, "onClick: 有人点了播放暂停按钮");
                if (binder != null) {
                    // The status is read back right after toggle so the icon matches the new
                    // state.
                    binder.toggle();
                    setPlayPauseIcon(binder.getPlayingStatus());
                }
                break;
            case R.id.cl_play_controls_center:
            // Taps on the video and on the center container both toggle the overlays.
            case R.id.sv_player:
                toggleControls();
                break;
        }
    }

    private void toggleControls() {
        // controlsOn starts false, so the first tap shows both containers. With no binder yet,
        // getPlayingStatus throws inside the try and is caught, and the overlay still appears; the
        // metadata read that follows only logs.
        controlsOn = !controlsOn;
        if (controlsOn) {
            clControls.setVisibility(View.VISIBLE);
            clProgress.setVisibility(View.VISIBLE);
            try {
                setPlayPauseIcon(binder.getPlayingStatus());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            clControls.setVisibility(View.GONE);
            clProgress.setVisibility(View.GONE);
        }
        try {
            HashMap metadata = binder.getMetadata();
            if (metadata != null) {
                Log.i(TAG, "toggleControls: " + metadata.toString());
            } else {
                Log.i(TAG, "toggleControls: meta-data is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "toggleControls: ", e);
        }
    }

    private ImageView ivPlayBtn;
    private ImageView ivExit;
    private ConstraintLayout clProgress;

    private void setPlayPauseIcon(int status) {
        // Status 1 shows the pause icon; 0 and every other value show the play icon.
        switch (status) {
            case 1:
                Log.i(TAG, "setPlayPauseText: 1");
                ivPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                break;
            case 0:
                Log.i(TAG, "setPlayPauseText: 0");
                ivPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp));
                break;
            default:
                Log.i(TAG, "setPlayPauseText: 2");
                ivPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp));
        }
    }

    private void printStatus(String msg) {
    }
}
