package net.lanrelor.zldd_student;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.lanrelor.zldd_student.ui.lessonhome.LessonHomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonJobsTest extends AppTest {

    @Test
    public void scheduleListsLessonsAndOpensLessonHomeOnce() {
        Activity home = AccountJobsTest.passwordLogin();
        RecyclerView schedule = schedule(home);
        // The bought course's lessons and the other course's free one, by start time.
        assertEquals(Arrays.asList("一次函数的图像与性质 已购买 可回看", "阅读理解：主旨大意 免费试听 可回看", "反比例函数 已购买 未开始"),
                rows(schedule, R.id.tv_lesson_item_title, R.id.tv_lesson_item_pay_status, R.id.tv_lesson_item_lesson_status));

        Activity lesson = openLesson(home, "一次函数的图像与性质");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("一次函数的图像与性质  |  课堂", ((AppCompatActivity) lesson).getSupportActionBar().getTitle());
        assertEquals("剩余观看次数：3", text(lesson, R.id.tv_lesson_home_remain_count));
        assertEquals("课前测试 1 题", text(lesson, R.id.tv_lesson_home_bc_sum));
        assertEquals("课堂习题 4 题", text(lesson, R.id.tv_lesson_home_ic_sum));
        assertEquals("课后作业 2 题", text(lesson, R.id.tv_lesson_home_ac_sum));
        assertEquals("作业 1 份", text(lesson, R.id.tv_lesson_home_hw_sum));
        assertTrue(page(lesson, R.id.wv_lesson_home_ic_preview).contains("经过第几象限"));
        assertTrue(page(lesson, R.id.wv_lesson_home_ac_preview).contains("与 y 轴的交点"));
        ImageView video = lesson.findViewById(R.id.iv_lesson_home_live_preview);
        AppDriver.waitFor(() -> video.getDrawable() != null);
    }

    @Test
    public void inClassQuestionListShowsTheAnsweredMark() {
        Activity lesson = openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质");
        click(lesson, R.id.cl_lesson_home_ic);
        Activity list = questionList(lesson);
        RecyclerView questions = list.findViewById(R.id.rv_lesson_question_list);
        assertEquals(Arrays.asList("例题1 单选题", "习题1 填空题", "习题2 解答题", "习题3 综合题"),
                rows(questions, R.id.tv_lesson_question_type_badge, R.id.tv_lesson_question_list_seq));
        assertTrue(rows(questions, R.id.wv_lesson_question_list_preview).get(1).contains("交点是 ______，"));
        assertEquals(Arrays.asList(0, 0, 0, 0), marks(questions));

        Activity board = openQuestion(list, 0);
        choose(board, 0);
        submit(list, board);
        AppDriver.waitFor(() -> marks(questions).get(0) == R.drawable.ques_right);
        assertEquals(Arrays.asList(R.drawable.ques_right, 0, 0, 0), marks(questions));
    }

    /** Opens Home's schedule tab; returns its list once the lessons are in. */
    static RecyclerView schedule(Activity home) {
        click(home, R.id.navigation_schedule);
        AppDriver.waitFor(() -> home.findViewById(R.id.rv_home_schedule_table) != null);
        RecyclerView schedule = home.findViewById(R.id.rv_home_schedule_table);
        AppDriver.waitFor(() -> schedule.getChildCount() > 0);
        return schedule;
    }

    /** Taps the schedule row of the lesson with this title; returns the lesson home once it has loaded. */
    static Activity openLesson(Activity home, String title) {
        RecyclerView schedule = schedule(home);
        for (int i = 0; i < schedule.getChildCount(); i++) {
            View row = schedule.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_lesson_item_title)).getText().toString())) {
                row.performClick();
            }
        }
        Activity lesson = AppDriver.next(home);
        assertEquals(LessonHomeActivity.class, lesson.getClass());
        AppDriver.waitFor(() -> text(lesson, R.id.tv_lesson_home_remain_count).length() > 0);
        return lesson;
    }

    /** The in-class question list the lesson home opened, once its questions are in. */
    static Activity questionList(Activity lesson) {
        Activity list = AppDriver.next(lesson);
        RecyclerView questions = list.findViewById(R.id.rv_lesson_question_list);
        AppDriver.waitFor(() -> questions.getChildCount() > 0);
        return list;
    }

    /** Taps the list's question at this position; returns its answer board once the question is shown. */
    static Activity openQuestion(Activity list, int position) {
        RecyclerView questions = list.findViewById(R.id.rv_lesson_question_list);
        questions.getChildAt(position).performClick();
        Activity board = AppDriver.next(list);
        AppDriver.waitFor(() -> board.findViewById(R.id.cl_question_answerboard_wrapper) != null
                && board.findViewById(R.id.cl_question_answerboard_wrapper).getVisibility() == View.VISIBLE);
        return board;
    }

    /** Taps the choice at this position (of the question, or of the child question shown). */
    static void choose(Activity board, int position) {
        ViewGroup choices = board.findViewById(R.id.ll_question_answerboard_choices);
        choices.getChildAt(position).findViewById(R.id.cb_choice_key).performClick();
    }

    /** Taps Submit; once the board has closed, hands its result back to the list as the system would. */
    static void submit(Activity list, Activity board) {
        click(board, R.id.btn_question_answerboard_submit);
        AppDriver.waitFor(board::isFinishing);
        shadowOf(list).receiveResult(board.getIntent(), shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
    }

    /** The drawable of each row's result icon (0 for none). */
    static List<Integer> marks(RecyclerView questions) {
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < questions.getChildCount(); i++) {
            ImageView icon = questions.getChildAt(i).findViewById(R.id.iv_lesson_question_result);
            marks.add(icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return marks;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String page(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /** Each row of the list as the texts of these views, space-separated. */
    static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
