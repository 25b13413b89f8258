/*
 * Tests lesson paths from the schedule: the lesson list, the lesson home's summaries, the in-class
 * question list and its result marks, answering each question type, the handwriting text reaching
 * a blank, the photo limits and failed uploads. The static helpers chain together: questionList
 * signs in and calls openLesson, which uses schedule; openQuestion opens a board, and close
 * submits it and hands its result back to the list. Images come from the Gallery provider and from
 * a camera activity registered with the package manager. HomeworkJobsTest reuses rows, marks,
 * choose and the image helpers.
 */
package net.lanrelor.zldd_student;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.Backend;

import net.lanrelor.zldd_student.js.GapFillingQuestionJSInterface;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardFragment;
import net.lanrelor.zldd_student.ui.lessonhome.LessonHomeActivity;
import net.lanrelor.zldd_student.ui.lessonquestionlist.LessonQuestionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonJobsTest extends AppTest {

    @Test
    public void scheduleListsLessonsAndOpensLessonHomeOnce() {
        Activity home = AccountJobsTest.passwordLogin();
        // Each row is read as title, pay status and lesson status joined by spaces.
        RecyclerView schedule = schedule(home);
        // The bought course's lessons and the other course's free one, by start time.
        assertEquals(Arrays.asList("一次函数的图像与性质 已购买 可回看", "阅读理解：主旨大意 免费试听 可回看", "反比例函数 已购买 未开始"),
                rows(schedule, R.id.tv_lesson_item_title, R.id.tv_lesson_item_pay_status, R.id.tv_lesson_item_lesson_status));

        Activity lesson = openLesson(home, "一次函数的图像与性质");
        // openLesson took the one started activity; nothing else may be queued after the lesson
        // home.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("一次函数的图像与性质  |  课堂", ((AppCompatActivity) lesson).getSupportActionBar().getTitle());
        assertEquals("剩余观看次数：3", text(lesson, R.id.tv_lesson_home_remain_count));
        assertEquals("课前测试 1 题", text(lesson, R.id.tv_lesson_home_bc_sum));
        assertEquals("课堂习题 4 题", text(lesson, R.id.tv_lesson_home_ic_sum));
        assertEquals("课后作业 2 题", text(lesson, R.id.tv_lesson_home_ac_sum));
        assertEquals("作业 1 份", text(lesson, R.id.tv_lesson_home_hw_sum));
        // The previews are WebViews; page reads the HTML they last loaded with a base URL.
        assertTrue(page(lesson, R.id.wv_lesson_home_ic_preview).contains("经过第几象限"));
        assertTrue(page(lesson, R.id.wv_lesson_home_ac_preview).contains("与 y 轴的交点"));
        ImageView video = lesson.findViewById(R.id.iv_lesson_home_live_preview);
        // The live preview image loads asynchronously, so the test waits for a drawable instead of
        // asserting one at once.
        AppDriver.waitFor(() -> video.getDrawable() != null);
    }

    @Test
    public void inClassQuestionListShowsTheAnsweredMark() {
        Activity list = questionList();
        RecyclerView questions = list.findViewById(R.id.rv_lesson_question_list);
        assertEquals(Arrays.asList("例题1 单选题", "习题1 填空题", "习题2 解答题", "习题3 综合题"),
                rows(questions, R.id.tv_lesson_question_type_badge, R.id.tv_lesson_question_list_seq));
        assertTrue(rows(questions, R.id.wv_lesson_question_list_preview).get(1).contains("交点是 ______，"));
        // 0 stands for a row without a result icon. After a right answer to question 0, only that
        // row shows ques_right.
        assertEquals(Arrays.asList(0, 0, 0, 0), marks(questions));

        Activity board = openQuestion(list, 0);
        choose(board, 0);
        close(list, board, R.id.btn_question_answerboard_submit);
        // close hands the result to the list, which then refreshes its marks; the wait covers that
        // refresh.
        AppDriver.waitFor(() -> marks(questions).get(0) == R.drawable.ques_right);
        assertEquals(Arrays.asList(R.drawable.ques_right, 0, 0, 0), marks(questions));
    }

    @Test
    public void answerEachQuestionTypeAndJudgeTheOneThatWaits() throws Exception {
        Activity list = questionList();
        RecyclerView questions = list.findViewById(R.id.rv_lesson_question_list);

        // Gap filling: the page (its scripts in the app's assets) saves the blanks through the bridge.
        Activity board = openQuestion(list, 1);
        String page = page(board, R.id.wv_question_answerboard_question);
        // Each script and style the page links to must exist in the app's assets; open throws if
        // one is missing.
        for (String asset : new String[]{"web/js/jquery-3.3.1.min.js", "web/js/katex.min.js", "web/js/gapfilling.js", "web/css/question.css"}) {
            assertTrue(page.contains("file:///android_asset/" + asset));
            board.getAssets().open(asset).close();
        }
        GapFillingQuestionJSInterface answer = bridge(board);
        // getJson hands the question to the page. saveAnswerJson stores the three blanks as the
        // page would: 0, 1 and 7.
        assertEquals("填空题", new JSONObject(answer.getJson()).getString("questionParentTypeName"));
        answer.saveAnswerJson(gapAnswer("0", "1", "7"));
        close(list, board, R.id.btn_question_answerboard_submit);
        // The server does not mark a gap filling answer, so its row shows the waiting icon.
        AppDriver.waitFor(() -> marks(questions).get(1) == R.drawable.ques_wait_judge);

        // Photos: two from the gallery and one taken, one removed, the other two uploaded on submit.
        board = openQuestion(list, 2);
        pickFromGallery(board, 1);
        pickFromGallery(board, 2);
        takePhoto(board);
        // Two gallery images and one camera photo make three grid cells. Removing the one at
        // position 1 leaves two in the adapter, and only those two are uploaded.
        GridView grid = board.findViewById(R.id.igv_question_answerboard_img_list);
        AppDriver.waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).findViewById(R.id.iv_image_item_close).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        close(list, board, R.id.btn_question_answerboard_submit);
        // The backend stores the reply under question cq3; each entry is the URL of an uploaded
        // file on the backend.
        JSONArray urls = backend.users.get(AccountJobsTest.PHONE).getJSONObject("lessonAnswers").getJSONArray("cq3")
                .getJSONObject(0).getJSONArray("reply");
        assertEquals(2, urls.length());
        assertTrue(urls.getString(0).startsWith(backend.url() + "/files/answers/"));

        // Nested: the stand-in marks one child right and the other wrong.
        board = openQuestion(list, 3);
        // The first child gets choice 0; the radio group's index 1 then switches to the second
        // child, which also gets choice 0.
        choose(board, 0);
        ((RadioGroup) board.findViewById(R.id.rg_question_answerboard_indices)).getChildAt(1).performClick();
        choose(board, 0);
        close(list, board, R.id.btn_question_answerboard_submit);
        // One child right and one wrong shows the half-right icon.
        AppDriver.waitFor(() -> marks(questions).get(3) == R.drawable.ques_halfright);

        // The photo answer waits for judgement: its images come back from the server, then it is judged right.
        board = openQuestion(list, 2);
        // Reopening the answered photo question shows the uploaded images instead of the image
        // picker.
        ViewGroup images = board.findViewById(R.id.ll_question_answerboard_my_answer_images);
        // Picasso hands its images over in batches, 200 ms apart.
        AppDriver.waitFor(() -> {
            // Each check moves the main looper's clock on by 200 ms, so the delayed image batches
            // are delivered.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return ((ImageView) images.getChildAt(0)).getDrawable() != null && ((ImageView) images.getChildAt(1)).getDrawable() != null;
        });
        // An answered question hides its submit button; the board is closed with judge_right
        // instead.
        assertEquals(View.GONE, board.findViewById(R.id.btn_question_answerboard_submit).getVisibility());
        close(list, board, R.id.btn_question_answerboard_judge_right);
        AppDriver.waitFor(() -> marks(questions).get(2) == R.drawable.ques_right);
        // Question 0 was never answered in this test, so only rows 1 to 3 carry marks.
        assertEquals(Arrays.asList(0, R.drawable.ques_wait_judge, R.drawable.ques_right, R.drawable.ques_halfright), marks(questions));
    }

    @Test
    public void handwritingPadStaysBehindItsLicenceAndItsTextReachesTheBlank() throws Exception {
        Activity list = questionList();
        Activity board = openQuestion(list, 1);
        // A tap on a math blank asks for the pad: the engine refuses the certificate, the pad stays closed.
        bridge(board).showWritePad("1", "blank_0_0_1");
        // One idle of the main looper lets the pad request run before its visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, board.findViewById(R.id.cl_write_pad_wrapper).getVisibility());

        // Where the recognizer would hand on its LaTeX: it goes to the page's InsertMath...
        AnswerBoardFragment answerBoard = (AnswerBoardFragment) ((FragmentActivity) board).getSupportFragmentManager()
                .findFragmentById(R.id.frame_question_answerboard_wrapper);
        // Calls the fragment's insert step directly with a LaTeX string, in place of the
        // recognizer.
        answerBoard.insertRecognized("InsertMath", "\\frac{1}{2}");
        String call = shadowOf((WebView) board.findViewById(R.id.wv_question_answerboard_question)).getLastLoadedUrl();
        // The backslash is escaped inside the JavaScript string: \frac{1}{2} is sent as
        // '\\frac{1}{2}' in the loaded URL.
        assertEquals("javascript:InsertMath('\\\\frac{1}{2}', null, true)", call);
        // ...which puts the string it reads into the current blank and saves the blanks through the bridge.
        String latex = call.replaceFirst("^javascript:InsertMath\\('(.*)', null, true\\)$", "$1").replace("\\\\", "\\");
        bridge(board).saveAnswerJson(gapAnswer(latex, null, null));
        close(list, board, R.id.btn_question_answerboard_submit);

        board = openQuestion(list, 1);
        RecyclerView answers = board.findViewById(R.id.rv_question_answerboard_my_answer_images);
        // gapAnswer's answerList has two groups, so two answer rows show. The first group's blanks
        // hold the fraction and an empty text, which the row shows as (\frac{1}{2},).
        AppDriver.waitFor(() -> answers.getChildCount() == 2);
        String shown = shadowOf((WebView) answers.getChildAt(0).findViewById(R.id.wv_gapfilling_answer_item_content))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("(\\frac{1}{2},)"));
    }

    @Test
    public void freeLessonIsOpenAndALessonWithoutContentShowsEmptySections() {
        Activity home = AccountJobsTest.passwordLogin();
        Activity free = openLesson(home, "阅读理解：主旨大意");
        // A free lesson shows a free-lesson label instead of a remaining count, and its in-class
        // section still opens the question list.
        assertEquals("免费课", text(free, R.id.tv_lesson_home_remain_count));
        click(free, R.id.cl_lesson_home_ic);
        assertEquals(LessonQuestionActivity.class, AppDriver.next(free).getClass());

        Activity empty = openLesson(home, "反比例函数");
        // A lesson without content shows all four sections' empty views and hides the in-class
        // preview and the after-class sum.
        for (int id : new int[]{R.id.empty_lesson_home_bc, R.id.empty_lesson_home_ic, R.id.empty_lesson_home_ac, R.id.empty_lesson_home_hw}) {
            assertEquals(View.VISIBLE, empty.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, empty.findViewById(R.id.wv_lesson_home_ic_preview).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.tv_lesson_home_ac_sum).getVisibility());
    }

    @Test
    public void photoAnswerTakesThreeImagesAtMostEachOnce() throws Exception {
        Activity board = openQuestion(questionList(), 2);
        pickFromGallery(board, 1);
        // The same image picked twice is refused with a toast. Images 2 and 3 then fill the three
        // slots, image 4 is refused, and three remain.
        pickFromGallery(board, 1);
        waitForToast("图片已添加过");
        pickFromGallery(board, 2);
        pickFromGallery(board, 3);
        pickFromGallery(board, 4);
        waitForToast("最多可添加 3 张图片");
        assertEquals(3, ((GridView) board.findViewById(R.id.igv_question_answerboard_img_list)).getAdapter().getCount());
    }

    @Test
    public void lessonHomeWithoutInClassInfoStillOpensAndAQuestionThatWillNotLoadSaysSo() {
        // The lesson's reply has no in-class info: that section shows empty, the others as usual.
        Backend.Route[] detail = new Backend.Route[1];
        // The lambda reaches the route that route() returns through the one-element array, since a
        // lambda cannot use a variable assigned from the call that creates it. The reply it gets
        // back has its in-class info removed before it is sent.
        detail[0] = backend.route("student_lesson_detail", false, call -> {
            JSONObject lesson = (JSONObject) detail[0].handle(call);
            lesson.remove("schoolroomQuestionInfo");
            return lesson;
        });
        Activity lesson = openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质");
        assertEquals("剩余观看次数：3", text(lesson, R.id.tv_lesson_home_remain_count));
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.empty_lesson_home_ic).getVisibility());
        assertEquals("课后作业 2 题", text(lesson, R.id.tv_lesson_home_ac_sum));

        // The section still opens the list; a question the server will not give shows its message.
        click(lesson, R.id.cl_lesson_home_ic);
        Activity list = AppDriver.next(lesson);
        RecyclerView questions = list.findViewById(R.id.rv_lesson_question_list);
        AppDriver.waitFor(() -> questions.getChildCount() > 0);
        // After the list has loaded, the question info request is made to fail with code 1 and
        // that message, and the app shows the message as a toast.
        backend.route("get_curriculum_question_info_for_student_new", false, call -> {
            throw new Backend.Fail(1, "题目不存在");
        });
        questions.getChildAt(0).performClick();
        // The question screen still opens; the failure arrives after it has started.
        AppDriver.next(list);
        waitForToast("题目不存在");
    }

    @Test
    public void aPhotoAnswerWhoseImageCannotBeUploadedIsNotSubmitted() throws Exception {
        Activity list = questionList();
        // The photo is deleted from the gallery before the answer is submitted.
        Activity board = openQuestion(list, 2);
        pickFromGallery(board, 1);
        // Deleting the file after the pick leaves the board holding an image that the upload
        // cannot read.
        assertTrue(Gallery.file(1).delete());
        close(list, board, R.id.btn_question_answerboard_submit);
        // close has already waited for the board to finish, so the failure toast is the latest
        // one.
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());

        // The upload host gives no answer to the photo.
        backend.route("/", true, call -> new byte[0]);
        board = openQuestion(list, 2);
        pickFromGallery(board, 1);
        close(list, board, R.id.btn_question_answerboard_submit);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        // Neither failed submit stored an answer for cq3 in the user's data.
        assertTrue(backend.users.get(AccountJobsTest.PHONE).getJSONObject("lessonAnswers").isNull("cq3"));
    }

    /** The answer the gap filling page saves for the three blanks of question q2 (null: left empty). */
    static String gapAnswer(String first, String second, String third) throws Exception {
        // Builds two groups: the first holds blank_0_0_1 and blank_0_1_3 with im 1, the second
        // holds blank_1_2_0 with im 0; first, second and third fill them in that order.
        return new JSONObject().put("answerList", new JSONArray()
                .put(new JSONObject().put("blanks", new JSONArray().put(blank("blank_0_0_1", first, 1)).put(blank("blank_0_1_3", second, 1))))
                .put(new JSONObject().put("blanks", new JSONArray().put(blank("blank_1_2_0", third, 0))))).toString();
    }

    static JSONObject blank(String id, String text, int im) throws Exception {
        // A null text becomes an empty array, which is an empty blank; any other text becomes a
        // one-element array.
        return new JSONObject().put("id", id).put("text", text == null ? new JSONArray() : new JSONArray().put(text)).put("im", im);
    }

    /** Opens Home's schedule tab; returns its list once the lessons are in. */
    static RecyclerView schedule(Activity home) {
        click(home, R.id.navigation_schedule);
        // The tab's list view exists only after the tab switch, so the test first waits for the
        // view and then for its rows.
        AppDriver.waitFor(() -> home.findViewById(R.id.rv_home_schedule_table) != null);
        RecyclerView schedule = home.findViewById(R.id.rv_home_schedule_table);
        AppDriver.waitFor(() -> schedule.getChildCount() > 0);
        return schedule;
    }

    /** Taps the schedule row of the lesson with this title; returns the lesson home once it has loaded. */
    static Activity openLesson(Activity home, String title) {
        RecyclerView schedule = schedule(home);
        // Only rows that are laid out are compared. Every row with a matching title is clicked; if
        // none matches, AppDriver.next times out after 10 s.
        for (int i = 0; i < schedule.getChildCount(); i++) {
            View row = schedule.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_lesson_item_title)).getText().toString())) {
                row.performClick();
            }
        }
        Activity lesson = AppDriver.next(home);
        assertEquals(LessonHomeActivity.class, lesson.getClass());
        // The remaining count is filled once the lesson detail has loaded, so its non-empty text
        // marks the loaded home.
        AppDriver.waitFor(() -> text(lesson, R.id.tv_lesson_home_remain_count).length() > 0);
        return lesson;
    }

    /** Signs in and opens the in-class questions of lesson l1 from the schedule; returns the list once they are in. */
    static Activity questionList() {
        Activity lesson = openLesson(AccountJobsTest.passwordLogin(), "一次函数的图像与性质");
        click(lesson, R.id.cl_lesson_home_ic);
        Activity list = AppDriver.next(lesson);
        RecyclerView questions = list.findViewById(R.id.rv_lesson_question_list);
        AppDriver.waitFor(() -> questions.getChildCount() > 0);
        return list;
    }

    /** Taps the list's question at this position; returns its answer board once the question is shown. */
    static Activity openQuestion(Activity list, int position) {
        RecyclerView questions = list.findViewById(R.id.rv_lesson_question_list);
        // The list takes one tap in 3 s.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        questions.getChildAt(position).performClick();
        Activity board = AppDriver.next(list);
        // The wrapper can be null until the board's fragment is added, so it is checked before its
        // visibility.
        AppDriver.waitFor(() -> board.findViewById(R.id.cl_question_answerboard_wrapper) != null
                && board.findViewById(R.id.cl_question_answerboard_wrapper).getVisibility() == View.VISIBLE);
        return board;
    }

    /** Taps the choice at this position (of the question, or of the child question shown). */
    static void choose(Activity board, int position) {
        ViewGroup choices = board.findViewById(R.id.ll_question_answerboard_choices);
        choices.getChildAt(position).findViewById(R.id.cb_choice_key).performClick();
    }

    /** Taps the button (submit or judge); once the board has closed, hands its result back to the list as the system would. */
    static void close(Activity list, Activity board, int button) {
        click(board, button);
        AppDriver.waitFor(board::isFinishing);
        // The board's own intent stands for the request, together with the result code and data it
        // set before finishing.
        shadowOf(list).receiveResult(board.getIntent(), shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
    }

    /** The drawable of each row's result icon (0 for none). */
    static List<Integer> marks(RecyclerView questions) {
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < questions.getChildCount(); i++) {
            ImageView icon = questions.getChildAt(i).findViewById(R.id.iv_lesson_question_result);
            // getCreatedFromResId gives the resource id the icon's drawable was loaded from, which
            // tests compare with R.drawable values.
            marks.add(icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return marks;
    }

    static GapFillingQuestionJSInterface bridge(Activity board) {
        // The question page's bridge is the object the app registered under the name answer.
        return (GapFillingQuestionJSInterface) shadowOf((WebView) board.findViewById(R.id.wv_question_answerboard_question))
                .getJavascriptInterface("answer");
    }

    /** Opens the add-image menu and taps its item at this position (0 camera, 1 gallery). */
    static void addImage(Activity board, int position) {
        click(board, R.id.btn_question_answerboard_add_image);
        // The add-image menu is a popup window; find returns the first ListView in its content,
        // searching depth first.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The item view, position and id are passed as a real tap on that row would pass them.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getItemIdAtPosition(position));
    }

    /** Picks the gallery's image number n, as the gallery would answer the app's pick. */
    static void pickFromGallery(Activity board, int n) throws Exception {
        // Registers Gallery under the media authority, which MediaStore URIs use, so the app's
        // query and file open for the picked URI reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        addImage(board, 1);
        Intent pick = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The image file is written before the result is delivered, so it exists when the app
        // handles the pick.
        jpeg(new FileOutputStream(Gallery.file(n)));
        shadowOf(board).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(n))));
    }

    /** Takes a photo, as a camera app would: into the file the app hands it. */
    static void takePhoto(Activity board) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        shadowOf(board.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // The camera activity and its capture filter with the default category let the app's
        // ACTION_IMAGE_CAPTURE intent resolve to an activity.
        shadowOf(board.getPackageManager()).addIntentFilterForActivity(camera, capture);
        addImage(board, 0);
        Intent shot = shadowOf(board).getNextStartedActivityForResult().intent;
        // The photo is written to the URI the app put in EXTRA_OUTPUT, and the result carries no
        // data, so the app must read the file it named.
        jpeg(board.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(board).receiveResult(shot, Activity.RESULT_OK, null);
    }

    static void jpeg(OutputStream out) throws Exception {
        // The try block closes the stream it is given, whether it came from a file or from the
        // content resolver.
        try (OutputStream stream = out) {
            // A new 800 by 600 RGB image is all black, which is enough for a JPEG the app can
            // open.
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", stream);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The same depth-first search as in AppTest, for any view type; null when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The gallery's images (MediaStore rows with their files). */
    public static class Gallery extends ContentProvider {

        static File file(long n) {
            // Image n lives at gallery/IMG_n.jpg in the app's files dir; the folder is created on
            // each call so the file can be written.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery/IMG_" + n + ".jpg");
            file.getParentFile().mkdirs();
            return file;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // One row with the DATA column holding the file path, whatever projection, selection
            // or sort was asked for.
            cursor.addRow(new Object[]{file(ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The picked image's file is opened read-only, whatever mode the caller asks for.
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; it keeps no state apart from the files.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates are not supported and change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static String page(Activity activity, int id) {
        // Reads the HTML the WebView last loaded with a base URL, which is how the app's question
        // pages are shown.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /** Each row of the list as the texts of these views, space-separated. */
    static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // A space goes only between texts. A row without one of the ids throws on the cast
                // to TextView.
                row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
