package net.lanrelor.zldd_student;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import net.lanrelor.zldd_student.util.Converter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoJobTest extends AppTest {

    @Test
    public void lessonVideoPlaysPausesSeeksAndReports() throws Exception {
        Activity player = openVideo("一次函数的图像与性质");
        SeekBar bar = player.findViewById(R.id.sb_player);
        // Playing: the position moves with the clock, the total is the replay's 90 minutes.
        waitWhilePlaying(() -> !time(player, R.id.tv_player_total_time).equals("00:00"));
        assertEquals("90:00", time(player, R.id.tv_player_total_time));
        play(5000);
        assertEquals("00:05", time(player, R.id.tv_player_time));

        click(player, R.id.sv_player);
        click(player, R.id.iv_play_controls_play);
        play(5000);
        assertEquals("00:05", time(player, R.id.tv_player_time));
        // A touch on the bar that moves nothing seeks nowhere.
        ((SeekBar.OnSeekBarChangeListener) player).onStartTrackingTouch(bar);
        ((SeekBar.OnSeekBarChangeListener) player).onStopTrackingTouch(bar);
        click(player, R.id.iv_play_controls_play);
        play(1000);
        assertEquals("00:06", time(player, R.id.tv_player_time));

        tapBar(bar, 0.5f);
        long seek = bar.getProgress();
        assertEquals(45 * 60_000, seek, 60_000);
        play(1000);
        assertEquals(Converter.msToMSString(bar.getProgress()), time(player, R.id.tv_player_time));

        // The heartbeat follows a minute of playing by the wall clock; the end follows the last frame.
        waitWhilePlaying(() -> reports().length() > 0);
        tapBar(bar, 1f);
        waitWhilePlaying(() -> reports().length() > 1);
        JSONArray reports = reports();
        assertEquals("l1 3 2", fields(reports.getJSONObject(0)));
        assertEquals("l1 2 2", fields(reports.getJSONObject(1)));
        // The first report holds what was played: 0 to 6 s, and from the seek on.
        Matcher stats = Pattern.compile("(\\d+)-(\\d+),(\\d+)-(\\d+),").matcher(reports.getJSONObject(0).getString("stats"));
        assertTrue(stats.matches());
        assertEquals(0, Long.parseLong(stats.group(1)), 100);
        assertEquals(6000, Long.parseLong(stats.group(2)), 100);
        assertEquals(seek, Long.parseLong(stats.group(3)), 100);
        assertTrue(Long.parseLong(stats.group(4)) - seek > 1000);
        assertEquals(reports.getJSONObject(0).getString("instanceId"), reports.getJSONObject(1).getString("instanceId"));
        assertEquals(1, backend.users.get(AccountJobsTest.PHONE).getJSONObject("lessonViews").getInt("l1"));

        // Back on the screen after the end (its surface made anew), the lesson plays again from the start,
        // and so it does after a second end.
        showSurface(player);
        waitWhilePlaying(() -> !time(player, R.id.tv_player_time).equals("90:00"));
        tapBar(bar, 1f);
        waitWhilePlaying(() -> time(player, R.id.tv_player_time).equals("90:00"));
        showSurface(player);
        waitWhilePlaying(() -> !time(player, R.id.tv_player_time).equals("90:00"));
    }

    @Test
    public void lessonWithNoViewsLeftIsRefused() throws Exception {
        // The student has used up the three views of the lesson.
        backend.users.get(AccountJobsTest.PHONE).put("lessonViews", new JSONObject().put("l1", 3));
        Activity player = openVideo("一次函数的图像与性质");
        waitForToast("你的观看次数已到，或未购买本课程");
        // A drag on the bar then seeks nothing.
        click(player, R.id.sv_player);
        play(100);
        tapBar(player.findViewById(R.id.sb_player), 0.5f);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Signs in, opens the lesson and taps its video; returns the player once its surface exists. */
    private static Activity openVideo(String title) {
        Activity lesson = LessonJobsTest.openLesson(AccountJobsTest.passwordLogin(), title);
        click(lesson, R.id.iv_lesson_home_live_preview);
        Activity player = AppDriver.next(lesson);
        showSurface(player);
        return player;
    }

    /** The system creates the video surface once the screen shows, and again each time it shows anew. */
    private static void showSurface(Activity player) {
        SurfaceView video = player.findViewById(R.id.sv_player);
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
    }

    /** Lets the clock run for this long. */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the clock run a frame at a time, at about the wall clock's pace, until the condition holds; fails after 90 s. */
    private static void waitWhilePlaying(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(40);
            play(40);
        }
    }

    /** A tap on the seek bar at this fraction of its track. */
    private static void tapBar(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private JSONArray reports() {
        JSONArray reports = backend.users.get(AccountJobsTest.PHONE).optJSONArray("playStats");
        return reports == null ? new JSONArray() : reports;
    }

    /** A report's lesson, action and type. */
    private static String fields(JSONObject report) throws Exception {
        return report.getString("lessonId") + " " + report.getInt("action") + " " + report.getInt("type");
    }

    private static String time(Activity player, int id) {
        return text(player, id);
    }
}
