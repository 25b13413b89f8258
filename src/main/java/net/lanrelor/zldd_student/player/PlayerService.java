/*
 * An Android Service that owns one ZlddPLMediaPlayer and a PlayStateDispatcher and runs in the
 * foreground with a notification leading to PlayerActivity. onCreate builds the dispatcher, then
 * the player, then the notification; onDestroy releases the player. Clients register state
 * listeners through the service. PlayerBinder.assignPlayTask resets the player and requests stream
 * information when a lesson differs from the current PlayInfo.
 */
package net.lanrelor.zldd_student.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;

import java.util.UUID;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.ui.videoplayer.PlayerActivity;

import org.json.JSONObject;

public class PlayerService extends Service {

    private static final String TAG = "OldPlayerService";
    /**
     * Notification channel id, used only on API 26 and above.
     */
    private static final String NOTY_CHANNEL_ID = "zldd_player";

    public PlayerService() {
    }

    /**
     * A random id per service instance, logged in onCreate to tell instances apart.
     */
    private String instanceId;

    private PlayStateDispatcher playStateDispatcher;
    /**
     * Remembers the last non-null surface passed to setPlayerDisplay.
     */
    private SurfaceHolder currentAvailableDisplay;

    private ZlddPLMediaPlayer mPlayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instanceId = UUID.randomUUID().toString();
        Log.i(TAG, "onCreate: " + instanceId);

        // The dispatcher and player must exist before onDestroy and the listener methods use them,
        // so they are created before the foreground notification.
        playStateDispatcher = new PlayStateDispatcher(PlayerService.this);
        initPlayer();
        // 前台通知
        startForeground(1, buildNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player created in onCreate is released here when the service ends.
        mPlayer.release();
    }

    /**
     * Passing null detaches the surface from the player but keeps currentAvailableDisplay, so the
     * last surface stays remembered.
     */
    private void setPlayerDisplay(SurfaceHolder display) {
        if (display != null)
            currentAvailableDisplay = display;
        if (mPlayer != null)
            mPlayer.setDisplay(display);
    }

    /**
     * Creates the player with this service as its Context and attaches one listener for each of
     * five PL event types. The bodies are empty, and onError returns false.
     */
    private void initPlayer() {
        mPlayer = new ZlddPLMediaPlayer(this);

        mPlayer.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
            }
        });
        mPlayer.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
            }
        });
        mPlayer.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                return false;
            }
        });
        mPlayer.setOnSeekCompleteListener(new PLOnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
            }
        });
        mPlayer.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
            }
        });
    }

    /**
     * Detaches the surface before stopping playback; the remembered display is kept.
     */
    private void resetPlayer() {
        setPlayerDisplay(null);
        mPlayer.stop();
    }

    /**
     * On API 26 and above the channel must exist before the notification is posted, so it is
     * created first and the builder is given its id. The content text is the lesson title from
     * getPlayInfo().
     */
    private Notification buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            setNotificationChannel(notificationManager);
        }
        Intent resultIntent = new Intent(this, PlayerActivity.class);

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= 26) {
            mBuilder = new NotificationCompat.Builder(this, NOTY_CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        mBuilder.setSmallIcon(R.mipmap.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                .setContentTitle("学习伙伴")
                .setContentText(getPlayInfo().lessonTitle)
                .setWhen(System.currentTimeMillis());

        // Adds PlayerActivity's declared parent activities beneath it, so pressing back after
        // opening from the notification lands in the parent. FLAG_UPDATE_CURRENT with request code
        // 0 reuses any existing matching PendingIntent and replaces its extras.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(PlayerActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }

    private void setNotificationChannel(NotificationManager notificationManager) {
        String title = getPlayInfo().lessonTitle;
        // An empty lesson title falls back to a fixed channel name. IMPORTANCE_MIN keeps the
        // notification low in the shade.
        if (title.equals("")) title = "学习伙伴 课程播放";
        createNotificationChannel(notificationManager, NOTY_CHANNEL_ID, title, NotificationManager.IMPORTANCE_MIN);
    }

    /**
     * NotificationChannel exists only from API 26; setNotificationChannel is reached only behind
     * that SDK check.
     */
    @TargetApi(26)
    private void createNotificationChannel(NotificationManager notificationManager, String channelId, String title, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, title, importance);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Valid only after onCreate has created the dispatcher.
     */
    public void addPlayStateListener(PlayStateListener playStateListener) {
        playStateDispatcher.addPlayStateListener(playStateListener);
    }

    public void removePlayStateListener(PlayStateListener playStateListener) {
        playStateDispatcher.removePlayStateListener(playStateListener);
    }

    public void clearPlayStateListeners() {
        playStateDispatcher.clearPlayStateListeners();
    }

    private void playerTogglePlayPause() {

    }

    public PlayInfo getPlayInfo() {
        return null;
    }

    /**
     * An inner class, so its methods reach the enclosing service's player and dispatcher.
     */
    public class PlayerBinder extends Binder {

        /**
         * Defaults to immediate playback.
         */
        public void assignPlayTask(String lessonId, String title) {
            assignPlayTask(lessonId, title, true);
        }

        /**
         * In the shown body, immediate only appears in the log line.
         */
        public void assignPlayTask(String lessonId, String title, boolean immediate) {
            Log.i(TAG, "assignPlayTask: (lessonId, title, playImmediately)=" + lessonId + "," + title + "," + immediate);
            // The match ignores stream type, so asking for the same lesson keeps current playback
            // whether it is live or replay.
            if (!getPlayInfo().isSameRoom(lessonId)) {
                resetPlayer();
                // Listeners get a status message before the request and another message if it
                // fails, both with progress 0.
                playStateDispatcher.dispatchProgressInfo(0, "获取播放信息");
                // The stream address is requested asynchronously from the legacy base URL by
                // lesson id; the success callback body is empty.
                CommonApi.client(CommonApi.LegacyBaseUrl)
                        .liveUrl(lessonId).enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int responseCode, String status, JSONObject json) {

                    }

                    @Override
                    public void onFail(int responseCode, String response, JSONObject json) {
                        playStateDispatcher.dispatchProgressInfo(0, "获取播放信息失败");
                    }
                }));
            } else {
                Log.i(TAG, "assignPlayTask: 相同播放源，继续");
            }
        }
    }
}
