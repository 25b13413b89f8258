/*
 * Plays a lesson's video inside a foreground Android service that owns one ZPLMediaPlayer and is
 * driven by the UI through the PlayerBinder returned from onBind. A play request goes through
 * assignPlayTask, which asks the server for the lesson's stream addresses, picks the replay URL
 * before the live RTMP one, sets it on the player and prepares it; onPrepared then starts playback
 * with no further call from the UI. Player callbacks come back to the service: progress info is
 * pushed into a Progress object shared with the UI and recorded on the player, and completion and
 * heartbeat reports go to a stats endpoint tagged with the lesson id and this instance's id. The
 * UI should hand over its surface with setSurface before or while a task is assigned, since the
 * remembered holder is reattached once the URL arrives.
 */
package net.lanrelor.zldd_student.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PlayerState;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.media.ZPLMediaPlayer;
import net.lanrelor.zldd_student.ui.videoplayer.VPlayerActivity;

import org.json.JSONObject;

public class OldPlayerService extends Service
        implements PLOnPreparedListener,
        PLOnErrorListener,
        PLOnInfoListener,
        PLOnCompletionListener,
        PLOnSeekCompleteListener,
        ZPLMediaPlayer.OnReportListener,
        PLOnBufferingUpdateListener {
    /**
     * Returned to every bound client; its methods read and change this service's fields directly.
     */
    private PlayerBinder mBinder = new PlayerBinder();
    /**
     * Last non-null holder passed to setPlayerDisplay; kept when the player is detached with null
     * so assignPlayTask can reattach it, and forgotten only in clearPlayRoomInfo.
     */
    private SurfaceHolder currentDisplay;
    private static final String TAG = "OldPlayerService";
    /**
     * Action codes passed through report to playStats; in this class report is called with
     * ACTION_END and ACTION_HEARTBEAT.
     */
    private static final int ACTION_START = 1;
    private static final int ACTION_END = 2;
    private static final int ACTION_HEARTBEAT = 3;
    private static final int ACTION_EXIT = 4;
    private static final int ACTION_SEEK = 5;
    private NotificationManager mNotificationManager;
    private static final String CHANNEL_ID = "zldd_player";

    private boolean buffering = true;
    private String mLessonId = ""; //当前播放的课程 id

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * A random UUID made in each onCreate; it tags every stats report from this instance and forms
     * the first half of the playComplete keys.
     */
    private String instanceId; //用于统计用的 guid
    private int playId;
    private int mStreamType = 0;
    /**
     * Set by assignPlayTask once the URL lookup succeeds; its "rtmp" prefix decides how progress
     * is recorded and which stream type heartbeats carry.
     */
    private String mUrl = "";
    private long recordingLength = 0;

    /**
     * Shared with the UI: onInfo writes the current position into it and assignPlayTask writes the
     * total duration; while null, no progress reaches the UI.
     */
    private VPlayerActivity.Progress progress = null;
    /**
     * Maps "instanceId-lessonId" to true once END has been reported for that lesson.
     */
    private Map<String, Boolean> playComplete;
    /**
     * true before the first prepare and after completion or release, false while a source is
     * prepared and not finished.
     */
    private boolean statusStopped = true; //用于区分流结束

    /**
     * 使用一个封装了的Player。
     */
    private ZPLMediaPlayer mPlayer;

    /**
     * A null display detaches the player but leaves currentDisplay untouched, so the holder can be
     * attached again later.
     */
    private void setPlayerDisplay(SurfaceHolder display) {
        if (display != null) currentDisplay = display;
        if (mPlayer != null) {
            mPlayer.setDisplay(display);
        }
    }

    /**
     * Resets lesson, stream and URL state; because currentDisplay is nulled before
     * setPlayerDisplay(null), the holder is forgotten here, unlike a plain detach.
     */
    private void clearPlayRoomInfo() {
        mLessonId = "";
        mStreamType = 0; // 0未知 1直播源，2回播源
        mUrl = "";
        currentDisplay = null;
        recordingLength = 0;
        progress = null;
        setPlayerDisplay(null);
    }

    @Override
    public void onCreate() {

        instanceId = UUID.randomUUID().toString();

        Log.i(TAG, "onCreate: onCreate " + instanceId);
        super.onCreate();

        // Listeners are registered here and again in assignPlayTask, where the buffering listener
        // is also added.
        mPlayer = new ZPLMediaPlayer(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnReportListener(this);

        Log.i(TAG, "onCreate: 开始创建通知");
        // The service runs in the foreground with notification id 1. buildNotification must create
        // the channel first on Android O and later, since the builder there uses CHANNEL_ID.
        startForeground(1, buildNotification());

        // Starts empty, so the first completion of each lesson reports END.
        playComplete = new HashMap<String, Boolean>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: " + instanceId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "onTaskRemoved: " + instanceId);
        // Requests stopping this service when the app's task is removed; onDestroy, when it runs,
        // releases the player.
        Intent intent = new Intent(this, OldPlayerService.class);
        stopService(intent);
        super.onTaskRemoved(rootIntent);
    }

    public Notification buildNotification() {
        OldPlayerService service = OldPlayerService.this;
        // Stored in the field because createNotificationChannel reads it, so this assignment must
        // come before setChannel.
        mNotificationManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannel();
        }
        NotificationCompat.Builder builder;
        // From Android O the builder is tied to the channel created above; older versions use the
        // constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(service);
        }
        return builder
                .setSmallIcon(R.mipmap.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                .setContentTitle("云课堂")
                .setContentText("云课堂视频播放")
                .setWhen(System.currentTimeMillis()).build();
    }

    /**
     * 适配Android 26 通知 channel
     */
    private void setChannel() {
        // Minimum importance, so the foreground notification is shown as unobtrusively as the
        // system allows.
        createNotificationChannel(CHANNEL_ID, "云课堂 播放器", NotificationManager.IMPORTANCE_MIN);
    }

    @TargetApi(26)
    private void createNotificationChannel(
            String channelId,
            String channelName,
            int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        mNotificationManager.createNotificationChannel(channel);
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: " + instanceId);
        return mBinder;
    }

    @Override
    public void onPrepared(int preparedTime) {
        Log.i(TAG, "onPrepared: player prepared "+ instanceId);
        // Marks the lesson as running, so a repeated assignPlayTask for the same lesson keeps
        // playing instead of reloading.
        statusStopped = false;
        mPlayer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: " + instanceId);
        // 清空界面
        if (mPlayer != null) {
            // Detach the surface, stop, release, then drop the reference so binder methods that
            // check for null become no-ops.
            mPlayer.setSurface(null);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        clearPlayRoomInfo();
    }

    @Override
    public boolean onError(int errorCode) {
        Log.e(TAG, "onError: PLOnError: " + errorCode);

        // Errors are only logged; statusStopped and the lesson state are left unchanged.
        return false;
    }

    @Override
    public void onCompletion() {

        // The key joins this service instance's id and the lesson id, so END is reported at most
        // once per lesson while this service instance lives. A later completion of the same lesson
        // sends nothing, but stops the lesson all the same.
        statusStopped = true;
        // Example: instance "a1" and lesson "42" give key "a1-42"; the first completion stores
        // true and reports END, a second returns here.
        Boolean complete = playComplete.get(instanceId + "-" + mLessonId);
        if (complete != null && complete) return;
        playComplete.put(instanceId + "-" + mLessonId, true);
        Log.i(TAG, "onCompletion: PLOnCompletion");

        report(mStreamType, ACTION_END);
    }

    @Override
    public void onInfo(int what, int extra) {

        switch (what) {
            // Only logged.
            case 340:
                Log.i(TAG, "onInfo: METADATA!!!!!!" + extra);
                break;
            // extra carries the position, which goes to the UI's Progress object and is then
            // recorded on the player.
            case 10004:
                // 收到播放进度
                if (progress != null) {
                    progress.current = extra;
                    progress.onProgress();
                } else {
                    Log.i(TAG, "onInfo: progress = null!!");
                }
                // For RTMP sources the recorded position is the player's RTMP video timestamp
                // rather than extra; any other URL, including an empty one, records extra.
                if (mUrl.startsWith("rtmp")) {
                    long rtmpVideoTimestamp = mPlayer.getRtmpVideoTimestamp();

                    Log.d(TAG, "onInfo: " + rtmpVideoTimestamp);

                    mPlayer.recordPosition(rtmpVideoTimestamp);
                } else {
                    mPlayer.recordPosition(extra);
                    // 点播源。
                }

                break;
            case 701:
                // 缓冲开始
                Log.i(TAG, "onInfo: buffering start");
                // buffering starts true and is switched only by these two info codes.
                buffering = true;
                break;
            case 702:
                Log.i(TAG, "onInfo: buffering end. takes " + extra + "msecs.");
                buffering = false;
                break;
        }
    }

    @Override
    public void onSeekComplete() {
        Log.i(TAG, "onSeekComplete: PLOnSeekComplete");
    }

    @Override
    public void onReport() {
        // The stream type comes from the URL prefix, not from mStreamType; with mUrl still empty a
        // heartbeat is sent as type 2.
        if (mUrl.startsWith("rtmp")) {
            report(1, ACTION_HEARTBEAT);
        } else {
            report(2, ACTION_HEARTBEAT);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        Log.i(TAG, "onBufferingUpdate: percent " + percent);
    }

    // 发送报告给服务器端
    private void report(int streamType, int action) {
        // hintLoginWhenUnauthorized is passed to ApiClient.callback for the stats request, and
        // failures are ignored in onFail.
        boolean hintLoginWhenUnauthorized = true;
        Log.i(TAG, "report: reporting::::");
        // Lesson id and player stats are read when report is called; the request runs
        // asynchronously and its result is only logged.
        CommonApi.client(CommonApi.LegacyBaseUrl).playStats(
                mLessonId,
                mPlayer.statsString(),
                streamType,
                getInstanceId(),
                action
        ).enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String message, JSONObject result) {
                Log.i(TAG, "onSuccess: report: report complete::::");
            }

            @Override
            public void onFail(int code, String message, JSONObject result) {

            }
        }, hintLoginWhenUnauthorized));
    }

    /**
     * Control surface for bound clients; most methods check mPlayer for null because release drops
     * it.
     */
    public class PlayerBinder extends Binder {
        private static final String TAG = ".PlayerBinder";

        public String getInstanceId() {
            return instanceId;
        }

        public void start() {
            Log.i(TAG, "start: start");
            if (mPlayer != null) {
                mPlayer.start();
            }
        }

        /**
         * After this, start, pause, seek and toggle do nothing until setSurface or assignPlayTask
         * creates a new player.
         */
        public void release() {
            Log.i(TAG, "stop: stop");
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
            // So the next assignPlayTask for the same lesson reloads it instead of continuing.
            statusStopped = true;
        }

        public void pause() {
            Log.i(TAG, "pause: pause");
            if (mPlayer != null) {
                mPlayer.pause();
            }
        }

        public void seek(long seekTo) {
            Log.i(TAG, "seek: " + seekTo);
            if (mPlayer != null) {
                mPlayer.seekTo(seekTo);
            }
        }

        /**
         * Resets lesson and display state but leaves the player itself alone.
         */
        public void clearAll() {
            clearPlayRoomInfo();
        }

        /**
         * With no player, neither branch does anything.
         */
        public void toggle() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                // 暂停操作。
                Log.i(TAG, "toggle: 正在播放，执行两次暂停。");
                mPlayer.pause();
            } else {
                // 继续播放。
                Log.i(TAG, "toggle: 正在暂停，播放。");
                if (mPlayer != null) {
                    mPlayer.start();
                }
            }
        }

        public int getPlayingStatus() {
            // 返回播放状态
            if (mPlayer == null) return 0; // released: nothing plays
            PlayerState state = mPlayer.getPlayerState();
            Log.i(TAG, "getPlayingStatus: " + state.toString());
            // Both live playback and playback from cache count as playing (1). Every other state,
            // including preparing and buffering, and no player at all return 0.
            if (state == PlayerState.PLAYING || state == PlayerState.PLAYING_CACHE) {
                return 1; // 正在播放
            } else {
                return 0; // 暂停状态
            }
        }

        /**
         * A player created here has no listeners until assignPlayTask registers them after its URL
         * lookup.
         */
        public void setSurface(SurfaceHolder display) {
            Log.i(TAG, "setSurface: called");
            // 在此设置播放视图 holder
            if (mPlayer == null) {
                mPlayer = new ZPLMediaPlayer(OldPlayerService.this);
            }
            setPlayerDisplay(display);
        }

        /**
         * Replaces the shared object; passing null stops progress updates reaching the UI.
         */
        public void setProgress(VPlayerActivity.Progress progress) {
            // 传入来自界面的 progress 对象。
            OldPlayerService.this.progress = progress;
        }

        public void setProgressListener(VPlayerActivity.ProgressListener listener) {
            // Creates a Progress lazily so the listener has a holder; a later setProgress replaces
            // that object and with it the listener.
            if (progress == null) progress = new VPlayerActivity.Progress();
            progress.listener = listener;
        }

        /**
         * Null when the player has been released.
         */
        public HashMap<String, String> getMetadata() {
            if (mPlayer != null) {
                return mPlayer.getMetadata();
            }
            else {
                return null;
            }
        }

        /**
         * The holder stays in currentDisplay, so the next assignPlayTask reattaches it.
         */
        public void unsetSurface() {
            Log.i(TAG, "unsetSurface: called");
            if (mPlayer != null) {
                setPlayerDisplay(null);
            }
        }

        public void assignPlayTask(String lessonId) {
            Log.i(TAG, "assignPlayTask:" +
                    "(lessonId,mLessonId)= " +
                    "" + lessonId + " , " + mLessonId);
            // A request for the lesson already assigned only keeps playing if it has not stopped.
            // statusStopped becomes false in onPrepared and true again in onCompletion or release.
            // Any other lesson, or a finished one, stops the player and fetches the play URLs
            // again.
            if (mLessonId.length() > 0 && mLessonId.equals(lessonId) && !statusStopped) {
                Log.i(TAG, "assignPlayTask: 相同播放源，而且没播完，继续");
            } else {
                // Set at once, before the URL arrives, so reports and repeated calls already see
                // the new lesson.
                mLessonId = (lessonId == null) ? "" : lessonId;
                Log.i(TAG, "assignPlayTask: 重置播放器");
                // Detach and stop the current stream before the lookup; onSuccess reattaches the
                // stored holder.
                setPlayerDisplay(null);
                if (mPlayer != null) mPlayer.stop();
                mLessonId = lessonId;
                // Asynchronous lookup; onFail does nothing, so a failed request leaves the player
                // stopped and the lesson unchanged.
                CommonApi.client(CommonApi.LegacyBaseUrl)
                        .liveUrl(lessonId)
                        .enqueue(ApiClient.callback(new ApiCallBack() {
                            @Override
                            public void onSuccess(int code, String message, JSONObject result) {
                                /**
                                 * 定位播放源。路线：回播优先，然后才是直播。
                                 */
                                String urlString;
                                int streamType = 0, // 0 未知，1直播源，2回播源。
                                        isFree = result.optInt("isFree", 0),
                                        flag = result.optInt("flag", 0);
                                boolean liveUrlFound = false, replayUrlFound = false;
                                String rtmpUrl = result.optString("rtmpUrl"),
                                        replayUrl = result.optString("replayUrl");

                                Log.i(TAG, "onSuccess: " + result.toString());

                                // Both values default to 0 when missing, so a result without
                                // isFree and flag is refused with a toast and no source is set.
                                if (isFree == 0 && flag == 0) {
                                    Toast.makeText(
                                            OldPlayerService.this,
                                            "你的观看次数已到，或未购买本课程", Toast.LENGTH_LONG
                                    ).show();
                                    return;
                                } else {
                                    // 验证通过
                                    if (replayUrl.length() > 0) {
                                        streamType = 2;
                                        replayUrlFound = true;
                                        urlString = replayUrl;
                                    } else if (rtmpUrl.length() > 0) {
                                        streamType = 1;
                                        liveUrlFound = true;
                                        urlString = rtmpUrl;
                                    } else {
                                        Toast.makeText(
                                                OldPlayerService.this, "暂时还没有内容", Toast.LENGTH_SHORT
                                        ).show();
                                        return;
                                    }
                                }

                                // 验证通过，有流
                                if (liveUrlFound || replayUrlFound) {
                                    try {
                                        Log.i(TAG, "onSuccess: 正在设置播放源 " + urlString);
                                        // The player may have been released through the binder
                                        // since the request was sent.
                                        if (mPlayer == null) {
                                            Log.i(TAG, "onSuccess: 播放器实例为空，重新创建一个");
                                            mPlayer = new ZPLMediaPlayer(OldPlayerService.this);
                                        }
                                        Log.i(TAG, "onSuccess: currentDisplay == null: " +
                                                (currentDisplay == null));
                                        // Reattaches the holder remembered from setSurface, or
                                        // passes null if none was given.
                                        setPlayerDisplay(currentDisplay);
                                        mPlayer.setDataSource(urlString);
                                        mPlayer.setOnPreparedListener(OldPlayerService.this);
                                        mPlayer.setOnCompletionListener(OldPlayerService.this);
                                        mPlayer.setOnErrorListener(OldPlayerService.this);
                                        mPlayer.setOnSeekCompleteListener(OldPlayerService.this);
                                        mPlayer.setOnInfoListener(OldPlayerService.this);
                                        mPlayer.setOnReportListener(OldPlayerService.this);
                                        mPlayer.setOnBufferingUpdateListener(OldPlayerService.this);
                                        // Preparing is asynchronous; onPrepared clears
                                        // statusStopped and starts playback.
                                        mPlayer.prepareAsync();
                                    } catch (Exception e) {
                                        Log.e(TAG, "assignPlayTask: (setDataSource) 播放器错误！", e);
                                        CrashReport.postCatchedException(e);
                                    }
                                } else {
                                    Log.i(TAG, "onSuccess: 没有播放源");
                                }

                                // Updated even when setting the source threw, so heartbeats and
                                // progress recording use the new URL.
                                mStreamType = streamType;
                                mUrl = urlString;
                                if (progress != null) {
                                    // Total duration comes from replayDuration, 0 when the field
                                    // is missing; without a Progress object it is dropped.
                                    progress.total = result.optLong("replayDuration");
                                }
                            }

                            @Override
                            public void onFail(int code, String message, JSONObject result) {
                                return;
                            }
                        }));
            }
        }
    }

}
