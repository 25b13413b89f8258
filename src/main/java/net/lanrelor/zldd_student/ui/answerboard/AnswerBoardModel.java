/*
 * Holds the single question shown on an answer board and the student's answers to it, in one of
 * three modes chosen by the constructor: a fresh question, a question with earlier answers, or a
 * notebook entry whose question is fetched from the server. Answer setters write into the parsed
 * Question, route text answers of a nested question to the child picked by switchChild, and notify
 * java.util.Observable observers with this model as the argument. Image answers are accepted only
 * when the top-level question is an ImageQuestion. For notebooks, getNotebookInfo must succeed
 * first, since it fills mQuestion and mQuestionId.
 */
package net.lanrelor.zldd_student.ui.answerboard;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.models.question.ImageAnswer;
import net.lanrelor.zldd_student.models.question.ImageQuestion;
import net.lanrelor.zldd_student.models.question.NestedQuestion;
import net.lanrelor.zldd_student.models.question.Question;
import net.lanrelor.zldd_student.models.question.QuestionFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerBoardModel extends Observable implements AnswerBoardContract.Model {

    private static final String TAG = "AnswerBoardModel";

    /**
     * Values of mode; asQuestion and asNotebook compare against them, and a mode left at 0 matches
     * neither.
     */
    public static final int MODE_QUESTION = 1;
    public static final int MODE_ANSWER = 2;
    public static final int MODE_NOTEBOOK = 3;

    /**
     * The raw JSON is kept next to the Question parsed from it; setQuestion and getNotebookInfo
     * replace both together.
     */
    private JSONObject mQuestionJSON;
    private String mLessonQuestionId;
    private String mLessonId;

    private String mNotebookId;
    private String mQuestionId;
    private String mHomeworkId;

    private Question mQuestion;
    private int mode;
    private String mStudentLocalAnswer;
    /**
     * -1 means no child is selected. Only switchChild changes it; nothing here sets it to
     * getDefaultChildIndex, so the caller must switch to that index itself.
     */
    private int currentChildIndex = -1;

    /**
     * Cache of history answers keyed by studentAnswerId; nothing in this class removes entries, so
     * a repeated id is served from memory.
     */
    private Map<String, JSONObject> historyAnswers = new HashMap<>();

    /**
     * Leaves mQuestion null and mode 0. setQuestion must run before setAnswer, getAnswer,
     * switchChild or getDefaultChildIndex, which dereference mQuestion, and mode stays 0 even
     * after that.
     */
    public AnswerBoardModel(String lessonId, String questionId) {
        this.mLessonId = lessonId;
        this.mLessonQuestionId = questionId;
    }

    /**
     * 构造 AnswerBoardModel 实例，该实例将以 Question 的模式使用
     * @param lessonId 当前作业的 lesson ID
     * @param questionId 当前题目的 question ID
     * @param question 当前题目的内容
     */
    public AnswerBoardModel(String lessonId, String questionId, JSONObject question) {
        this.mLessonId = lessonId;
        this.mLessonQuestionId = questionId;
        this.mQuestionJSON = question;
        this.mQuestion = new QuestionFactory().from(question).build();
        this.mode = MODE_QUESTION;
    }

    /**
     * 构造 AnswerBoardModel 实例，该实例将以 Answer 的模式使用
     * @param lessonId 当前作业的 lesson ID
     * @param questionId 当前题目的 question ID
     * @param question 当前题目的内容
     * @param answer 当前题目的作答内容
     */
    public AnswerBoardModel(String lessonId, String questionId, JSONObject question, JSONArray answer) {
        this.mLessonId = lessonId;
        this.mLessonQuestionId = questionId;
        this.mQuestionJSON = question;
        this.mQuestion = new QuestionFactory().from(question).setAnswer(answer).build();
        this.mode = MODE_ANSWER;
    }

    /**
     * Answer mode keyed by homework: stores homeworkId, and objectId as mQuestionId, with the
     * parsed question and answers.
     */
    public AnswerBoardModel(String lessonId, String questionId, JSONObject question, JSONArray answer, String homeworkId, String objectId) {
        this.mQuestionId = objectId;
        this.mHomeworkId = homeworkId;
        this.mQuestionJSON = question;
        this.mQuestion = new QuestionFactory().from(question).setAnswer(answer).build();
        this.mode = MODE_ANSWER;
    }

    /**
     * mQuestion and mQuestionJSON stay null until getNotebookInfo succeeds.
     */
    public AnswerBoardModel(String notebookId) {
        this.mNotebookId = notebookId;
        this.mode = MODE_NOTEBOOK;
    }

    /**
     * 该 AnswerBoard 是否为 Question
     *
     * @return Question 则返回 true, 反之返回 false
     */
    @Override
    public boolean asQuestion() {
        return this.mode == MODE_QUESTION;
    }

    /**
     * 该 AnswerBoard 是否为 Notebook
     *
     * @return Notebook 则返回 true, 反之返回 false
     */
    @Override
    public boolean asNotebook() {
        // Mode alone is not enough: a null or empty notebook id also gives false.
        return this.mode == MODE_NOTEBOOK && mNotebookId != null && !mNotebookId.equals("");
    }

    public String getLocalAnswer() {
        return mStudentLocalAnswer;
    }

    /**
     * 获取该 AnswerBoardModel 实例中保存的题目内容
     *
     * @return 题目内容
     */
    @Override
    public Question getQuestion() {
        return mQuestion;
    }

    @Override
    public JSONObject getQuestionJSON() {
        return mQuestionJSON;
    }

    @Override
    public JSONObject getSubmittedAnswer() {
        return null;
    }

    /**
     * 设置该 AnswerBoardModel 实例中保存的题目内容
     *
     * @param question 题目内容
     */
    public void setQuestion(JSONObject question) {
        this.mQuestionJSON = question;
        this.mQuestion = new QuestionFactory().from(question).build();
    }

    /**
     * 设置作答文本答案
     *
     * @param answer 文本作答
     */
    @Override
    public void setAnswer(String answer) {
        // Relies on hasChildren() being true only for a NestedQuestion; otherwise the cast throws
        // ClassCastException. With no child selected (-1), no answer is changed, yet observers are
        // still notified.
        if (mQuestion.hasChildren()) {
            if (currentChildIndex >= 0) {
                NestedQuestion nestedQuestion = (NestedQuestion) mQuestion;
                Question child = nestedQuestion.getChildren().get(currentChildIndex);
                child.setAnswer(answer);
            }
        } else {
            mQuestion.setAnswer(answer);
        }
        // Observable sends nothing unless setChanged() was called first.
        setChanged();
        notifyObservers(this);
    }

    /**
     * 设置图片作答
     *
     * @param imageAnswer 图片做作答 uri 列表
     */
    @Override
    public void setAnswer(List<Uri> imageAnswer) {
        // Goes to the top-level question even when it has children; the child selection is not
        // consulted.
        mQuestion.setAnswer(imageAnswer);
        setChanged();
        notifyObservers(this);
    }

    /**
     * 向作答 Model 中保存的图片答案列表中添加本地图片
     *
     * @param uri 图片答案图片的 uri string
     * @return 添加成功返回 0，已有该图片返回 -3，添加超限 3 张返回 -2；题型不支持返回 -1
     */
    @Override
    public int appendImageUriAnswer(Uri uri) {
        // The instanceof test looks only at the top-level question; any other return code comes
        // from ImageQuestion.appendUriAnswer.
        if (mQuestion instanceof ImageQuestion) {
            return ((ImageQuestion) mQuestion).appendUriAnswer(uri);
        }
        return ImageAnswer.ERR_TYPE_ERROR;
    }

    /**
     * 向作答 Model 中保存的图片答案列表中添加本地图片
     *
     * @param uri 图片答案图片的 uri string
     * @param dest      图片答案的网络存放位置
     */
    @Override
    public int appendImageUriAnswer(Uri uri, String dest) {
        if (mQuestion instanceof ImageQuestion) {
            return ((ImageQuestion) mQuestion).appendUriAnswer(uri, dest);
        }
        return ImageAnswer.ERR_TYPE_ERROR;
    }

    /**
     * 从作答 Model 中保存的图片答案列表中移除本地图片答案
     *
     * @param index 图片答案本地图片的 index
     */
    @Override
    public int removeImageUriAnswer(int index) {
        if (mQuestion instanceof ImageQuestion) {
            return ((ImageQuestion) mQuestion).removeUriAnswer(index);
        }
        return ImageAnswer.ERR_TYPE_ERROR;
    }

    /**
     * 获取作答 Model 中的文本答案
     *
     * @return 文本答案
     */
    @Override
    public String getAnswer() {
        // A nested question with a selected child yields that child's answer string. A nested one
        // with none selected, and a plain question, both fall through to the top-level answer
        // string.
        if (mQuestion.hasChildren()) {
            if (currentChildIndex >= 0) {
                NestedQuestion nestedQuestion = (NestedQuestion) mQuestion;
                Question child = nestedQuestion.getChildren().get(currentChildIndex);
                return child.getAnswerString();
            }
        } else {
            String answer = mQuestion.getAnswerString();
        }
        // With no child selected, the top-level question's answer string.
        return mQuestion.getAnswerString();
    }

    /**
     * 获取作答 Model 中的图片答案列表的 uri
     *
     * @return 图片答案列表的 uri
     */
    @Override
    public List<Uri> getImageUriAnswer() {
        // Non-image questions get a new empty list, so this method does not hand back null for
        // them.
        if (mQuestion instanceof ImageQuestion) {
            return ((ImageQuestion) mQuestion).getLocalAnswer();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<ImageAnswer.Item> getImageAnswer() {
        if (mQuestion instanceof ImageQuestion) {
            return ((ImageQuestion) mQuestion).getAnswer();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 切换作答 Model 的 Nested Question 中的某个子问题
     *
     * @param index Nested Question 中子问题的 index
     */
    @Override
    public void switchChild(int index) {
        // Out-of-range indices are ignored: with 3 children, switchChild(3) keeps the current
        // index. On a question without children it does nothing, so the index stays -1.
        if (mQuestion.hasChildren()) {
            NestedQuestion nestedQuestion = (NestedQuestion) mQuestion;
            int count = nestedQuestion.getChildren().size();
            if (index >= 0 && index < count) {
                currentChildIndex = index;
            }
        }
    }

    /**
     * 获取进入作答界面时默认选中的子问题 index
     *
     * @return 默认的子问题 index
     */
    @Override
    public int getDefaultChildIndex() {
        if (mQuestion.hasChildren()) {
            NestedQuestion nestedQuestion = (NestedQuestion) mQuestion;
            int count = nestedQuestion.getChildren().size();
            // Returns 0 when there is at least one child, and -1 for a nested question with no
            // children.
            return count > 0 ? 0 : -1;
        } else {
            return -1;
        }
    }

    /**
     * 获取当前作答界面中所选中的子问题 index
     *
     * @return 当前子问题 index
     */
    @Override
    public int getCurrentChildIndex() {
        return currentChildIndex;
    }

    @Override
    public void getNotebookInfo(final CommonCallback callback) {
        // With a null or empty id, no request is made and callback is not called.
        if (mNotebookId != null && !mNotebookId.equals("")) {
            CommonApi.client(CommonApi.LegacyBaseUrl2).notebookInfo(mNotebookId)
                    .enqueue(ApiClient.callback(new ApiCallBack() {
                @Override
                public void onSuccess(int statusCode, String msg, JSONObject response) {
                    // Expects a "notebook" object in the response; without one, optJSONObject
                    // returns null and the chained call throws.
                    JSONObject questionJSON = response.optJSONObject("notebook").optJSONObject("question");
                    JSONArray studentAnswerList = response.optJSONObject("notebook").optJSONArray("studentAnswerList");
                    mQuestionJSON = questionJSON;
                    mQuestion = new QuestionFactory().from(questionJSON).setAnswer(studentAnswerList).build();
                    // mQuestionId is sent with the history-answer request in
                    // getNotebookHistoryAnswer.
                    mQuestionId = questionJSON.optString("objectId");
                    Log.i(TAG, "onSuccess: Question ID = " + mQuestionId);
                    callback.onSuccess(response);
                }

                // A failed request is not passed on; callback gets neither onSuccess nor onFail.
                @Override
                public void onFail(int statusCode, String msg, JSONObject response) {

                }
            }));
        }
    }

    @Override
    public void getNotebookHistory(final CommonCallback callback) {
        if (mNotebookId != null && !mNotebookId.equals("")) {
            CommonApi.client(CommonApi.LegacyBaseUrl2).notebookHistory(mNotebookId)
                    .enqueue(ApiClient.callback(new ApiCallBack() {
                @Override
                public void onSuccess(int statusCode, String msg, JSONObject response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(int statusCode, String msg, JSONObject response) {

                }
            }));
        }
    }

    @Override
    public void getNotebookHistoryAnswer(final String studentAnswerId, final CommonCallback callback) {
        if (mNotebookId != null && !mNotebookId.equals("")) {

            // 请求历史答案缓存
            JSONObject historyAnswer = historyAnswers.get(studentAnswerId);
            // On a cache hit, callback runs at once, before this method returns, and no request is
            // made.
            if (historyAnswer != null) {
                callback.onSuccess(historyAnswer);
                return;
            }

            // Uses mQuestionId, which only getNotebookInfo sets in notebook mode, so the info must
            // have loaded first.
            CommonApi.client(CommonApi.LegacyBaseUrl2).notebookHistoryAnswer(mQuestionId, studentAnswerId)
                    .enqueue(ApiClient.callback(new ApiCallBack() {
                @Override
                public void onSuccess(int statusCode, String msg, JSONObject response) {
                    historyAnswers.put(studentAnswerId, response);
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(int statusCode, String msg, JSONObject response) {

                }
            }));
        }
    }
    
    public void clearSavedAnswers() {

    }
}
