/*
 * Robolectric tests of the notebook tab and the screens opened from it. They cover each subject's
 * summary and knowledge tree, a point's detail with its wrong questions, practice sets and
 * lessons, a wrong question's answer history, the evaluation history, and new evaluations and
 * practice sets whose results feed back into the summary. Each test signs in through
 * AccountJobsTest, then walks the screens with the static helpers at the end of the class, which
 * wait for fragments and lists to fill before returning. Some tests first override a backend route
 * so that its reply fails or comes back empty.
 */
package net.lanrelor.zldd_student;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import net.lanrelor.zldd_student.ui.evalhistory.EvalHistoryActivity;
import net.lanrelor.zldd_student.ui.lessonhome.LessonHomeActivity;
import net.lanrelor.zldd_student.ui.nbknowledgedetail.NBKnowledgeDetailActivity;
import net.lanrelor.zldd_student.ui.notebookinfo.NotebookInfoActivity;
import net.lanrelor.zldd_student.ui.statsconsolidations.StatsConsolidationsFragment;
import net.lanrelor.zldd_student.ui.statsrelatedlessons.StatsRelatedLessonsFragment;
import net.lanrelor.zldd_student.ui.statswrongquestions.StatsWrongQuestionsFragment;
import net.lanrelor.zldd_student.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static net.lanrelor.zldd_student.AccountJobsTest.text;
import static net.lanrelor.zldd_student.LessonJobsTest.choose;
import static net.lanrelor.zldd_student.LessonJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen size is fixed because the tests count laid-out rows with getChildCount, and that
 * count depends on how many rows fit.
 */
@Config(qualifiers = "w360dp-h720dp")
public class NotebookJobsTest extends AppTest {

    @Test
    public void notebookTabShowsEachSubjectsSummaryTreeAndUnfinishedEvaluations() {
        // The notebook fragment is kept so both subject pages below are looked up among its child
        // fragments.
        Fragment notebook = notebook(AccountJobsTest.passwordLogin());
        View math = subjectPage(notebook, "数学");
        // Maths still has points nobody has evaluated, so the summary invites the student to
        // continue, and the button reads 点击继续测评.
        AppDriver.waitFor(() -> text(math, R.id.tv__wb_summary__eval_summary).equals("继续测评，全方位定位问题，查缺补漏"));
        assertEquals("点击继续测评", text(math, R.id.btn__wb_summary__start_eval));
        RecyclerView tree = math.findViewById(R.id.rv__wb_summary_knowledge_list);
        // The top level of the tree holds two points; 一次函数 is row 0, which expand opens next.
        AppDriver.waitFor(() -> tree.getChildCount() == 2);
        assertEquals(Arrays.asList("一次函数 60%", "反比例函数 0%"), rows(tree, R.id.tv_knowledge_rate_name, R.id.tv_knowledge_rate_rate));

        RecyclerView children = expand(tree, 0);
        assertEquals(Arrays.asList("一次函数的图像与性质 75%", "待定系数法 0%"),
                rows(children, R.id.tv_knowledge_rate_name, R.id.tv_knowledge_rate_rate));

        View english = subjectPage(notebook, "英语");
        // English has an unfinished evaluation, so its page lists it, and the start button is
        // hidden (GONE) instead of offered.
        AppDriver.waitFor(() -> text(english, R.id.tv__wb_summary__eval_summary).equals("你有未完成的测评："));
        ListView unfinished = english.findViewById(R.id.lv__wb_summary__unfinished_eval_list);
        assertEquals(1, unfinished.getAdapter().getCount());
        // The adapter builds the row view directly with a null convertView, so the title can be
        // read without waiting for layout.
        assertEquals("英语测评（1）", text(unfinished.getAdapter().getView(0, null, unfinished), R.id.tv_unfinished_eval_title));
        assertEquals(View.GONE, english.findViewById(R.id.btn__wb_summary__start_eval).getVisibility());
    }

    @Test
    public void knowledgeDetailShowsItsWrongQuestionsPracticeSetsAndLessons() {
        Activity detail = knowledgeDetail();
        assertEquals("一次函数的图像与性质", ((AppCompatActivity) detail).getSupportActionBar().getTitle());
        // The detail's rate of 75 is the same point that the tree showed at 75%.
        AppDriver.waitFor(() -> text(detail, R.id.tv_stats_wrong_questions_rate_value).equals("75"));
        assertEquals("掌握得不错，把错题再练一练", text(detail, R.id.tv_stats_knowledge_detail_summary));

        // list picks the RecyclerView out of whichever fragment of this type has a view, and
        // returns only once it has rows.
        RecyclerView wrong = list(detail, StatsWrongQuestionsFragment.class, R.id.rv_knowledge_stat_detail_wrong_question_list);
        assertEquals(Arrays.asList("一次函数 y=2x+1 的图像经过第几象限？\n\n " + DateUtil.timestampToDateTimeString(1725966000)),
                rows(wrong, R.id.tv_wrong_question_content, R.id.tv_wrong_question_time));

        RecyclerView practice = list(detail, StatsConsolidationsFragment.class, R.id.rv_stats_consolidate_history);
        assertEquals(Arrays.asList("一次函数的图像与性质练习（1） " + DateUtil.timestampToDateTimeString(1726142400) + " 100%"),
                rows(practice, R.id.tv_eval_item_title, R.id.tv_eval_item_time, R.id.tv_eval_item_rate));

        ((ViewPager) detail.findViewById(R.id.pager_stats_wrong_questions)).setCurrentItem(2);
        // The lessons fragment is the pager's third page (item 2). Selecting it first lets the
        // pager create that fragment's view, which list waits for.
        RecyclerView lessons = list(detail, StatsRelatedLessonsFragment.class, R.id.rv_knowledge_related_lessons_container);
        assertEquals(Arrays.asList("一次函数的图像与性质 已购买 可回看"),
                rows(lessons, R.id.tv_lesson_item_title, R.id.tv_lesson_item_pay_status, R.id.tv_lesson_item_lesson_status));
        // Tapping the related lesson must start LessonHomeActivity; AppDriver.next hands back the
        // activity started from detail.
        lessons.getChildAt(0).performClick();
        assertEquals(LessonHomeActivity.class, AppDriver.next(detail).getClass());
    }

    @Test
    public void wrongQuestionShowsTheLatestAnswerAndEachPastOne() {
        Activity detail = knowledgeDetail();
        // Row 0 of the wrong questions is the only one, the 象限 question also shown in the detail
        // test.
        list(detail, StatsWrongQuestionsFragment.class, R.id.rv_knowledge_stat_detail_wrong_question_list).getChildAt(0).performClick();
        Activity info = AppDriver.next(detail);
        assertEquals(NotebookInfoActivity.class, info.getClass());
        RecyclerView history = info.findViewById(R.id.rv_question_answerboard_notebook_history);
        // Two history rows: one for the practice set, one for the evaluation.
        AppDriver.waitFor(() -> history.getChildCount() == 2);
        assertTrue(LessonJobsTest.page(info, R.id.wv_question_answerboard_question).contains("经过第几象限"));
        // The latest answer (the practice set's A) is right; the evaluation's B before it was wrong.
        assertEquals(R.drawable.ques_right, drawable(info.findViewById(R.id.iv_question_answerboard_icon)));
        // History rows run newest first, so the evaluation's answer is row 1.
        assertEquals(Arrays.asList("巩固练习-一次函数的图像与性质练习（1）", "测评-数学测评（1）"), rows(history, R.id.tv_notebook_history_title));

        // Showing row 1's answer opens a dialog. getLatestDialog is read at once, and its
        // container is then polled until the answer row is added.
        history.getChildAt(1).findViewById(R.id.tv_notebook_history_show_answer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup answers = dialog.findViewById(R.id.ll_notebook_history_container);
        AppDriver.waitFor(() -> answers.getChildCount() == 1);
        // The past answer B is rendered into a WebView; the shadow keeps the HTML last passed to
        // loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) answers.findViewById(R.id.wv_notebook_history_answer_content)).getLastLoadDataWithBaseURL().data
                .contains("<div id=\"\">B</div>"));
        // The evaluation's B was judged wrong, so its result icon is ques_wrong.
        assertEquals(R.drawable.ques_wrong, drawable(answers.findViewById(R.id.iv_notebook_history_answer_result_icon)));
    }

    @Test
    public void aPastPhotoAnswerWithoutImagesShowsAsUnanswered() {
        // The server's past answer to a photo question holds no reply array.
        backend.route("notebook/notebookQuestionAnswer", false, call -> new JSONObject()
                .put("questionType", 5).put("answerList", new JSONArray().put(new JSONObject().put("status", 2))));
        // The route override only changes the past-answer reply; the detail and history lists load
        // as in the previous test.
        Activity detail = knowledgeDetail();
        list(detail, StatsWrongQuestionsFragment.class, R.id.rv_knowledge_stat_detail_wrong_question_list).getChildAt(0).performClick();
        RecyclerView history = AppDriver.next(detail).findViewById(R.id.rv_question_answerboard_notebook_history);
        AppDriver.waitFor(() -> history.getChildCount() == 2);
        history.getChildAt(1).findViewById(R.id.tv_notebook_history_show_answer).performClick();
        ViewGroup answers = ShadowDialog.getLatestDialog().findViewById(R.id.ll_notebook_history_container);
        AppDriver.waitFor(() -> answers.getChildCount() == 1);
        // With status set but no reply array, the dialog still adds one row, and its page holds
        // the unanswered marker.
        assertTrue(shadowOf((WebView) answers.findViewById(R.id.wv_notebook_history_answer_content)).getLastLoadDataWithBaseURL().data
                .contains("(未作答)"));
    }

    @Test
    public void evaluationHistoryListsTheSubjectsSubmittedEvaluations() {
        Activity home = AccountJobsTest.passwordLogin();
        View math = subjectPage(notebook(home), "数学");
        // The history link becomes visible only after the summary has loaded, so a tap before then
        // would not be tested.
        AppDriver.waitFor(() -> math.findViewById(R.id.tv__wb_summary__view_eval_history).getVisibility() == View.VISIBLE);
        math.findViewById(R.id.tv__wb_summary__view_eval_history).performClick();
        Activity history = AppDriver.next(home);
        assertEquals(EvalHistoryActivity.class, history.getClass());
        RecyclerView list = history.findViewById(R.id.rv_eval_history_list);
        AppDriver.waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("数学测评（1） " + DateUtil.timestampToDateTimeString(1725966000) + " 33%"),
                rows(list, R.id.tv_eval_item_title, R.id.tv_eval_item_time, R.id.tv_eval_item_rate));
        // A row opens that evaluation's result.
        list.getChildAt(0).performClick();
        Activity result = AppDriver.next(history);
        // The evaluation row passes its id e1 to the result screen through the homeworkId extra.
        assertEquals("e1", result.getIntent().getStringExtra("homeworkId"));
        // The result layout may not be inflated yet, so findViewById can return null; the null
        // check keeps the wait from throwing.
        AppDriver.waitFor(() -> result.findViewById(R.id.tv_homework_result_correct_rate) != null
                && text(result, R.id.tv_homework_result_correct_rate).equals("正确率：33%"));
    }

    @Test
    public void notebookListsSayWhenAReplyFailsOrHoldsNoList() {
        // The evaluation history fails; the wrong questions and practice sets come back without their lists.
        backend.route("notebook/evaluationHistory", false, call -> {
            // The thrown Fail carries the message that the history screen later shows as a toast.
            throw new Backend.Fail(1, "测评历史暂不可用");
        });
        // An empty object stands for a reply without its list, for both the wrong questions and
        // the practice sets.
        backend.route("notebook/wrongQuestionList", false, call -> new JSONObject());
        backend.route("notebook/consolidationHistory", false, call -> new JSONObject());
        Activity home = AccountJobsTest.passwordLogin();
        View math = subjectPage(notebook(home), "数学");
        AppDriver.waitFor(() -> math.findViewById(R.id.tv__wb_summary__view_eval_history).getVisibility() == View.VISIBLE);
        math.findViewById(R.id.tv__wb_summary__view_eval_history).performClick();
        // The history screen still opens even though its request fails; only the toast reports the
        // failure.
        assertEquals(EvalHistoryActivity.class, AppDriver.next(home).getClass());
        waitForToast("测评历史暂不可用");

        Activity detail = knowledgeDetail(home);
        // Both fragments of the detail must switch to their empty views; the condition waits for
        // the two together.
        AppDriver.waitFor(() -> detail.findViewById(R.id.tv_knowledge_stat_detail_wrong_question_empty).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.tv_stats_consolidate_history_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newEvaluationIsDoneAndTheSummaryChanges() {
        Activity home = AccountJobsTest.passwordLogin();
        View math = subjectPage(notebook(home), "数学");
        AppDriver.waitFor(() -> math.findViewById(R.id.btn__wb_summary__start_eval).getVisibility() == View.VISIBLE);
        math.findViewById(R.id.btn__wb_summary__start_eval).performClick();
        // The evaluation tests the point no evaluation has tested yet: 反比例函数's two questions.
        Activity board = board(AppDriver.next(home));
        // Option 0 is chosen on the first question, then forward moves to the second, where option
        // 0 is chosen again.
        choose(board, 0);
        click(board, R.id.btn_homework_answerboard_forward);
        choose(board, 0);
        // Every question is answered, so the confirmation asks only whether to submit.
        submit(home, board, "已答完，确认提交吗？");

        AppDriver.waitFor(() -> {
            // The main looper is advanced 500 ms on each check, so the delayed work between the
            // returned result and the refreshed summary gets to run.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return text(math, R.id.tv__wb_summary__eval_summary).startsWith("上次测评时间：");
        });
        // Once an evaluation is done, the button text changes from 点击继续测评 to 开始测评.
        assertEquals("开始测评", text(math, R.id.btn__wb_summary__start_eval));
        RecyclerView tree = math.findViewById(R.id.rv__wb_summary_knowledge_list);
        // 一次函数 stays at 60%; only the newly evaluated point changes.
        assertEquals(Arrays.asList("一次函数 60%", "反比例函数 50%"), rows(tree, R.id.tv_knowledge_rate_name, R.id.tv_knowledge_rate_rate));
    }

    @Test
    public void newPracticeSetIsDoneAndListed() {
        Activity detail = knowledgeDetail();
        // The practice history must be loaded before the new-set button is tapped, so the
        // refreshed list can be told apart from the first one.
        list(detail, StatsConsolidationsFragment.class, R.id.rv_stats_consolidate_history);
        click(detail, R.id.btn_stats_consolidate_new);
        // The point's wrong question comes first: q1, answered right; the other two, left unanswered, wait for judgement.
        Activity board = board(AppDriver.next(detail));
        assertTrue(LessonJobsTest.page(board, R.id.wv_question_answerboard_question).contains("经过第几象限"));
        choose(board, 0);
        // One of three questions is answered, so the confirmation names the 2 left.
        submit(detail, board, "还有 2 题未答，确认提交吗？");

        AppDriver.waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return text(detail, R.id.tv_stats_wrong_questions_rate_value).equals("80");
        });
        RecyclerView practice = list(detail, StatsConsolidationsFragment.class, R.id.rv_stats_consolidate_history);
        // The new set joins the old one, so the list holds 2 rows.
        AppDriver.waitFor(() -> practice.getChildCount() == 2);
        // Row 0 is the new set, numbered (2); one of its 3 questions right gives the 33%.
        assertEquals("一次函数的图像与性质练习（2） 33%", rows(practice, R.id.tv_eval_item_title, R.id.tv_eval_item_rate).get(0));
    }

    /** Waits (the clock running on) for the homework screen's answer board, once its package is in. */
    static Activity board(Activity homework) {
        // The answer board appears only after its package has loaded. Idling the looper 500 ms per
        // check lets delayed posts run until the wrapper is visible.
        AppDriver.waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            View question = homework.findViewById(R.id.cl_question_answerboard_wrapper);
            return question != null && question.getVisibility() == View.VISIBLE;
        });
        return homework;
    }

    /** Submits the board through its confirmation; hands its result back to the screen that started it. */
    static void submit(Activity from, Activity board, String confirmation) {
        // Submitting first raises a confirmation dialog, whose message is checked before its
        // positive button is pressed.
        click(board, R.id.btn_homework_answerboard_submit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirmation, shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The board finishing means its result code and intent are set.
        AppDriver.waitFor(board::isFinishing);
        // Robolectric does not hand a finished activity's result to the activity that started it,
        // so the test delivers it to from by hand.
        shadowOf(from).receiveResult(board.getIntent(), shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
    }

    static int drawable(ImageView view) {
        // The drawable's shadow records the resource id it was built from, which is then compared
        // with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anInClassAnswerJoinsTheNotebookOnceJudgedWrong() throws Exception {
        Activity list = LessonJobsTest.questionList();
        Activity board = LessonJobsTest.openQuestion(list, 1);
        // The gap answer goes in through the board's bridge as the question page would send it.
        // Closing with submit then leaves it waiting for judgement.
        LessonJobsTest.bridge(board).saveAnswerJson(LessonJobsTest.gapAnswer("0", "1", "8"));
        LessonJobsTest.close(list, board, R.id.btn_question_answerboard_submit);
        // Waiting for judgement, it is not wrong yet.
        RecyclerView wrong = list(knowledgeDetail(AppDriver.launch()), StatsWrongQuestionsFragment.class,
                R.id.rv_knowledge_stat_detail_wrong_question_list);
        // Only the evaluation's wrong question is listed; the in-class answer has not joined yet.
        assertEquals(1, wrong.getAdapter().getItemCount());

        board = LessonJobsTest.openQuestion(list, 1);
        // The same question is reopened and closed through judge wrong this time.
        LessonJobsTest.close(list, board, R.id.btn_question_answerboard_judge_wrong);
        // Judged wrong, it follows the evaluation's wrong question, dated at its lesson's start.
        RecyclerView judged = list(knowledgeDetail(AppDriver.launch()), StatsWrongQuestionsFragment.class,
                R.id.rv_knowledge_stat_detail_wrong_question_list);
        // 1725966000 is later than 1725274800, so the rows run latest date first.
        assertEquals(Arrays.asList(DateUtil.timestampToDateTimeString(1725966000), DateUtil.timestampToDateTimeString(1725274800)),
                rows(judged, R.id.tv_wrong_question_time));
    }

    /** Signs in and opens the detail of the maths point 一次函数的图像与性质 from the notebook's tree. */
    static Activity knowledgeDetail() {
        return knowledgeDetail(AccountJobsTest.passwordLogin());
    }

    /** Opens the detail of the maths point 一次函数的图像与性质 from Home's notebook tree. */
    static Activity knowledgeDetail(Activity home) {
        // The maths tree must have rows before row 0 (一次函数) can be expanded.
        RecyclerView tree = subjectPage(notebook(home), "数学").findViewById(R.id.rv__wb_summary_knowledge_list);
        AppDriver.waitFor(() -> tree.getChildCount() > 0);
        // Child 0 of 一次函数 is 一次函数的图像与性质, whose tap opens the detail.
        expand(tree, 0).getChildAt(0).performClick();
        Activity detail = AppDriver.next(home);
        assertEquals(NBKnowledgeDetailActivity.class, detail.getClass());
        return detail;
    }

    /** The list in the activity's fragment of this type, once it has rows. */
    static RecyclerView list(Activity activity, Class<? extends Fragment> type, int id) {
        // A one-element array holds the result, because the lambda can only capture effectively
        // final locals.
        RecyclerView[] list = new RecyclerView[1];
        AppDriver.waitFor(() -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Fragments without a view yet are skipped; the check repeats until a matching
                // fragment's list has rows.
                if (type.isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(id);
                }
            }
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** Opens Home's notebook tab; returns its fragment. */
    static Fragment notebook(Activity home) {
        // The stats navigation item opens the notebook, found under the fragment tag
        // frag_tag_stats.
        return AccountJobsTest.tab(home, R.id.navigation_stats, "frag_tag_stats");
    }

    /** The view of the notebook's page for this subject, once it is there. */
    static View subjectPage(Fragment notebook, String name) {
        View[] page = new View[1];
        AppDriver.waitFor(() -> {
            for (Fragment f : notebook.getChildFragmentManager().getFragments()) {
                // Pages are told apart by the name argument each child fragment carries, not by
                // position.
                if (name.equals(f.getArguments().getString("name")) && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Taps the tree icon of the row at this position; returns its children's list once they are in. */
    static RecyclerView expand(RecyclerView tree, int position) {
        tree.getChildAt(position).findViewById(R.id.iv_knowledge_rate_tree_icon).performClick();
        // The children list lives inside the expanded row, and is awaited until its rows are
        // bound.
        AppDriver.waitFor(() -> ((RecyclerView) tree.getChildAt(position).findViewById(R.id.rv_knowledge_rate_children)).getChildCount() > 0);
        // The view is looked up again after the wait, because the lambda cannot return it.
        return tree.getChildAt(position).findViewById(R.id.rv_knowledge_rate_children);
    }
}
