/*
 * Tests the homework paths of a lesson: the pre-class test and homework lists, answering and
 * submitting with a photo, judging from the result, reusing the unpacked package, and failures in
 * saving, refreshing, uploading and loading. Each test signs in and opens the lesson. homeworkList
 * then opens a list, and openHomework or tapFirst opens its first homework; these helpers wait on
 * the main looper until rows, the answer board or the result show. Some tests change the backend's
 * data or hold its monitor, so that server replies arrive at a chosen point in the screen's
 * lifecycle.
 */
package net.lanrelor.zldd_student;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import net.lanrelor.zldd_student.ui.homework.HomeworkActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static net.lanrelor.zldd_student.LessonJobsTest.choose;
import static net.lanrelor.zldd_student.LessonJobsTest.marks;
import static net.lanrelor.zldd_student.LessonJobsTest.rows;
import static net.lanrelor.zldd_student.LessonJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkJobsTest extends AppTest {

    @Test
    public void lessonHomeworkAndPreClassTestLists() {
        // Pre-class tests open from the bc section and homework from the hw section of the same
        // lesson home. Each list is checked by its bar title and by its rows of title and question
        // count.
        Activity lesson = LessonJobsTest.openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质");
        Activity tests = homeworkList(lesson, R.id.cl_lesson_home_bc);
        assertEquals("进门测", title(tests));
        assertEquals(Arrays.asList("课前测试：一次函数 共 1 题"),
                rows(tests.findViewById(R.id.rv_homework_list), R.id.tv_homework_item_title, R.id.tv_homework_item_question_count));
        Activity homework = homeworkList(lesson, R.id.cl_lesson_home_hw);
        assertEquals("课后作业", title(homework));
        assertEquals(Arrays.asList("讲内作业：一次函数 共 2 题"),
                rows(homework.findViewById(R.id.rv_homework_list), R.id.tv_homework_item_title, R.id.tv_homework_item_question_count));
    }

    @Test
    public void answerHomeworkBackAndForthSubmitWithAPhotoThenJudgeFromTheResult() throws Exception {
        Activity list = homeworkList(LessonJobsTest.openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质"),
                R.id.cl_lesson_home_hw);
        // The homework has two questions, so the board's counter reads 1 / 2 on the first and 2 /
        // 2 on the second.
        Activity board = openHomework(list);
        assertEquals("题目作答", title(board));
        assertEquals("1 / 2", text(board, R.id.tv_homework_answerboard_seq));
        // The nested question's first child, then the photo question, then back for the second child.
        choose(board, 0);
        click(board, R.id.btn_homework_answerboard_forward);
        assertEquals("2 / 2", text(board, R.id.tv_homework_answerboard_seq));
        LessonJobsTest.pickFromGallery(board, 1);
        click(board, R.id.btn_homework_answerboard_back);
        assertEquals("1 / 2", text(board, R.id.tv_homework_answerboard_seq));
        ((RadioGroup) board.findViewById(R.id.rg_question_answerboard_indices)).getChildAt(1).performClick();
        choose(board, 2);

        click(board, R.id.btn_homework_answerboard_submit);
        // Submit only asks for confirmation; the answers are sent when the positive button is
        // pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已答完，确认提交吗？", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The board finishes once the submit is done. By then the image upload toast must have
        // shown, and the success toast is the latest one.
        AppDriver.waitFor(board::isFinishing);
        assertTrue(ShadowToast.showedToast("已上传图片 1/1，请等待图片答案上传完成"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The nested question is marked right, the photo waits for judgement.
        Activity result = openHomework(list);
        assertEquals("作答结果", title(result));
        // One of two questions right gives 50%. Once the photo question is judged right below,
        // both count and the rate becomes 100%.
        assertEquals("正确率：50%", text(result, R.id.tv_homework_result_correct_rate));
        RecyclerView questions = result.findViewById(R.id.rv_homework_result_question_list);
        assertEquals(Arrays.asList("1 综合题", "2 解答题"), rows(questions, R.id.tv_lesson_question_type_badge, R.id.tv_lesson_question_list_seq));
        assertEquals(Arrays.asList(R.drawable.ques_right, R.drawable.ques_wait_judge), marks(questions));

        // Row 1 is the photo question. Its screen shows the judge button once the uploaded image
        // has come back from the server, so the test waits for that before counting the images.
        questions.getChildAt(1).performClick();
        Activity question = AppDriver.next(result);
        AppDriver.waitFor(() -> question.findViewById(R.id.btn_question_answerboard_judge_right).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewGroup) question.findViewById(R.id.ll_question_answerboard_my_answer_images)).getChildCount());
        click(question, R.id.btn_question_answerboard_judge_right);
        AppDriver.waitFor(question::isFinishing);
        // The result screen is finished so that the next openHomework builds a fresh one, which
        // reads the new judgement.
        result.finish();
        Activity judged = openHomework(list);
        assertEquals("正确率：100%", text(judged, R.id.tv_homework_result_correct_rate));
    }

    @Test
    public void packageIsUnpackedBesideItsZipAndASecondOpeningUsesThatCopy() {
        Activity list = homeworkList(LessonJobsTest.openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质"),
                R.id.cl_lesson_home_hw);
        Activity first = openHomework(list);
        // The first row opens homework h3; its zip and the json unpacked from it sit side by side
        // under homework/h3 in the app's files dir.
        String[] unpacked = new File(first.getFilesDir(), "homework/h3").list();
        // File.list gives no set order, so the names are sorted before they are compared.
        Arrays.sort(unpacked);
        assertEquals(Arrays.asList("question_list.json", "question_list.zip"), Arrays.asList(unpacked));
        assertTrue(text(first, R.id.tv_homework_processing_status).contains("本地作业信息不存在，获取作业信息并下载"));
        first.finish();

        // The second opening finds the local json and skips the download, as its status text
        // shows.
        Activity second = openHomework(list);
        assertTrue(text(second, R.id.tv_homework_processing_status).contains("本地作业信息存在，打开作业文件"));
    }

    @Test
    public void aPackageThatCannotBeSavedAFailedRefreshAndAFailedResultAreShown() throws Exception {
        Activity list = homeworkList(LessonJobsTest.openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质"),
                R.id.cl_lesson_home_hw);
        // A file stands where the homework folder goes, so the downloaded package cannot be saved.
        assertTrue(new File(list.getFilesDir(), "homework").createNewFile());
        // tapFirst is used instead of openHomework because the board never shows here; the test
        // waits on the status text instead.
        Activity unsaved = tapFirst(list).get();
        AppDriver.waitFor(() -> text(unsaved, R.id.tv_homework_processing_status).contains("作业打开失败，请重试或联系客服"));
        unsaved.finish();

        // The lesson is withdrawn on the server: a pull to refresh fails, and so does opening its homework.
        backend.data("lessons").getJSONArray("courses").getJSONObject(0).getJSONArray("lessons").remove(0);
        SwipeRefreshLayout refresh = list.findViewById(R.id.srl_homework_list);
        // The spinner is set by hand and onRefresh is called directly, as a pull would do. The
        // failed refresh must then clear the spinner.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        waitForToast("课程不存在");
        assertFalse(refresh.isRefreshing());
        // The list keeps its old rows, so its first row can still be tapped though the lesson is
        // gone; the request for the homework info then fails.
        Activity withdrawn = tapFirst(list).get();
        AppDriver.waitFor(() -> text(withdrawn, R.id.tv_homework_processing_status).contains("作业信息获取失败：作业不存在(错误1)"));
    }

    @Test
    public void aPhotoThatCannotBeUploadedFailsTheSubmitAndKeepsTheBoardOpen() throws Exception {
        Activity board = openHomework(homeworkList(LessonJobsTest.openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质"),
                R.id.cl_lesson_home_hw));
        click(board, R.id.btn_homework_answerboard_forward);
        LessonJobsTest.pickFromGallery(board, 1);
        // The photo leaves the gallery before the homework is submitted.
        assertTrue(LessonJobsTest.Gallery.file(1).delete());
        // With its gallery file gone the photo cannot be uploaded. After confirmation the error
        // toast shows and the board stays open for another try.
        click(board, R.id.btn_homework_answerboard_submit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("提交失败：图片上传失败，请稍后重试");
        assertFalse(board.isFinishing());
    }

    @Test
    public void aHomeworkThatLoadsWhileTheAppIsAwayIsShownOnReturn() throws Exception {
        Activity lesson = LessonJobsTest.openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质");
        Activity list = homeworkList(lesson, R.id.cl_lesson_home_hw);
        // Controllers are kept instead of activities, so the test can move each screen through
        // pause, stop, restart and resume by itself.
        ActivityController<HomeworkActivity> board;
        // The stand-in answers only once this block lets go of it: the user has left and come back by then.
        synchronized (backend) {
            board = tapFirst(list);
            // Pause through resume plays the user leaving and coming back, all before the held
            // reply can reach the screen.
            board.pause().stop().restart().resume();
        }
        AppDriver.waitFor(() -> {
            View question = board.get().findViewById(R.id.cl_question_answerboard_wrapper);
            return question != null && question.getVisibility() == View.VISIBLE;
        });
        // Or it loads while the app is away, and is shown once the user is back.
        board.get().finish();
        ActivityController<HomeworkActivity> away;
        synchronized (backend) {
            away = tapFirst(list);
            // This time the block ends with the screen stopped, so the reply is handled while the
            // screen is in the background.
            away.pause().stop();
        }
        // The status view hides once the load has finished in the background; only then is the
        // screen brought back, and the question must show.
        AppDriver.waitFor(() -> away.get().findViewById(R.id.tv_homework_processing_status).getVisibility() == View.GONE);
        away.restart().resume();
        AppDriver.waitFor(() -> {
            View question = away.get().findViewById(R.id.cl_question_answerboard_wrapper);
            return question != null && question.getVisibility() == View.VISIBLE;
        });

        // An answered pre-class test: its result arrives once the screen's state is saved.
        backend.users.get(AccountJobsTest.PHONE).getJSONObject("homeworkAnswers").put("h1", new JSONObject().put("q1",
                new JSONArray().put(new JSONObject().put("child", "").put("reply", new JSONArray().put("A")).put("status", 1))));
        Activity tests = homeworkList(lesson, R.id.cl_lesson_home_bc);
        ActivityController<HomeworkActivity> result;
        synchronized (backend) {
            result = tapFirst(tests);
            // The state is saved before the reply is released, so the result fragment is added
            // after onSaveInstanceState has run.
            result.pause().saveInstanceState(new Bundle()).stop();
        }
        // Checks that the fragment is in frame_homework while the screen is stopped; its question
        // rows are only checked after resume, once they are laid out.
        AppDriver.waitFor(() -> result.get().getSupportFragmentManager().findFragmentById(R.id.frame_homework) != null);
        result.restart().resume();
        AppDriver.waitFor(() -> {
            RecyclerView questions = result.get().findViewById(R.id.rv_homework_result_question_list);
            return questions != null && questions.getChildCount() > 0;
        });
        assertEquals("作答结果", title(result.get()));
    }

    /** Taps the list's first homework; returns its screen created, started and resumed. */
    static ActivityController<HomeworkActivity> tapFirst(Activity list) {
        ((RecyclerView) list.findViewById(R.id.rv_homework_list)).getChildAt(0).performClick();
        // Robolectric records the intent of the activity the tap started. Building from it gives a
        // controller, whereas AppDriver.next returns only the activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup runs create, start, post-create, resume and visible, so the caller gets a resumed
        // screen.
        return Robolectric.buildActivity(HomeworkActivity.class, started).setup();
    }

    /** Taps the lesson home's section; returns the homework list it opens once its rows are in. */
    static Activity homeworkList(Activity lesson, int section) {
        click(lesson, section);
        Activity list = AppDriver.next(lesson);
        RecyclerView homeworks = list.findViewById(R.id.rv_homework_list);
        // Rows come from a server request, so the list is returned only once at least one is laid
        // out.
        AppDriver.waitFor(() -> homeworks.getChildCount() > 0);
        return list;
    }

    /** Taps the list's first homework; returns its screen once the answer board or the result is shown. */
    static Activity openHomework(Activity list) {
        ((RecyclerView) list.findViewById(R.id.rv_homework_list)).getChildAt(0).performClick();
        Activity homework = AppDriver.next(list);
        // Either view counts: an unsubmitted homework shows the answer board, and a submitted one
        // shows the result list with rows.
        AppDriver.waitFor(() -> {
            View question = homework.findViewById(R.id.cl_question_answerboard_wrapper);
            RecyclerView result = homework.findViewById(R.id.rv_homework_result_question_list);
            return question != null && question.getVisibility() == View.VISIBLE || result != null && result.getChildCount() > 0;
        });
        return homework;
    }

    static String title(Activity activity) {
        // String.valueOf turns a null title into the text null, so a missing title fails the
        // comparison instead of throwing.
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }
}
