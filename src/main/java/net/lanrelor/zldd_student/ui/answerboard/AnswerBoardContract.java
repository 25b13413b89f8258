package net.lanrelor.zldd_student.ui.answerboard;

import android.net.Uri;

import java.util.List;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.models.question.ImageAnswer;
import net.lanrelor.zldd_student.models.question.Question;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MVP contract for the answer board, shown as a question, a submitted answer or a notebook entry.
 */
public interface AnswerBoardContract {
    interface Model extends BaseModel {

        /**
         * 该 AnswerBoard 是否为 Question
         * @return Question 则返回 true, 反之返回 false
         */
        boolean asQuestion();

        /**
         * 该 AnswerBoard 是否为 Notebook
         * @return Notebook 则返回 true, 反之返回 false
         */
        boolean asNotebook();

        /**
         * 获取作答 Model 中保存的 Question 对象
         * @return Question 对象
         */
        Question getQuestion();

        /**
         * The raw JSON the held Question was built from.
         */
        JSONObject getQuestionJSON();

        /**
         * 设置作答 Model 中保存的文本答案
         * @param answer 文本答案
         */
        void setAnswer(String answer);

        /**
         * 设置作答 Model 中保存的图片答案列表
         * @param uris 图片答案的 uri Array
         */
        void setAnswer(List<Uri> uris);

        /**
         * 获得表示该作答 Model 保存答案的 JSON 数据
         * @return 表示答案的 JSONObject
         */
        JSONObject getSubmittedAnswer();

        /**
         * 向作答 Model 中保存的图片答案列表中添加本地图片
         * @param uri 图片答案本地图片的 uri
         * @return 添加成功返回 0，已有该图片返回 -3，添加超限 3 张返回 -2；题型不支持返回 -1
         */
        int appendImageUriAnswer(Uri uri);

        /**
         * 向作答 Model 中保存的图片答案列表中添加本地图片
         * @param uri 图片答案图片的 uri string
         */
        int appendImageUriAnswer(Uri uri, String dest);

        /**
         * 从作答 Model 中保存的图片答案列表中移除本地图片答案
         * @param index 图片答案本地图片的 index
         */
        int removeImageUriAnswer(int index);

        /**
         * 获取作答 Model 中的文本答案
         * @return 文本答案
         */
        String getAnswer();

        /**
         * 获取作答 Model 中的图片答案列表的 uri
         * @return 图片答案列表的 uri
         */
        List<Uri> getImageUriAnswer();

        /**
         * Image answers as ImageAnswer items rather than bare local URIs.
         */
        List<ImageAnswer.Item> getImageAnswer();

        /**
         * 切换作答 Model 的 Nested Question 中的某个子问题
         * @param index Nested Question 中子问题的 index
         */
        void switchChild(int index);

        /**
         * 获取进入作答界面时默认选中的子问题 index
         *
         * @return 默认的子问题 index
         */
        int getDefaultChildIndex();

        /**
         * 获取当前作答界面中所选中的子问题 index
         * @return 当前子问题 index
         */
        int getCurrentChildIndex();

        /**
         * In AnswerBoardModel this replaces the held question with the server copy before the
         * callback. It does nothing when the notebook id is null or empty.
         */
        void getNotebookInfo(CommonCallback callback);

        void getNotebookHistory(CommonCallback callback);

        /**
         * In AnswerBoardModel the result is cached per studentAnswerId, so a repeat call answers
         * without a request.
         */
        void getNotebookHistoryAnswer(String studentAnswerId, CommonCallback callback);
    }

    interface View extends BaseView<Presenter> {
        /**
         * Passed as whichIm to showWritePad.
         */
        int WRITE_PAD_IM_TEXT = 1;
        int WRITE_PAD_IM_MATH = 2;

        /**
         * 为 AnswerBoard 设置题目内容，并将该 AnswerBoard 显示为 Question
         * @param question AnswerBoard 展示的 Question 实例
         */
        void displayAsQuestion(Question question);

        /**
         * 为 AnswerBoard 设置已提交过的答案，并将该 AnswerBoard 显示为 Answer
         * @param question AnswerBoard 展示的 Answer 实例
         */
        void displayAsAnswer(Question question);

        /**
         * 为 AnswerBoard 设置题目内容，并将该 AnswerBoard 显示为 Notebook
         * @param question AnswerBoard 展示的 Notebook 实例
         */
        void displayAsNotebook(Question question);

        /**
         * 显示 WritePad
         */
        void showWritePad(int whichIm, boolean imHasChanged);

        /**
         * 隐藏 WritePad
         */
        void hideWritePad();

        /**
         * 切换 WritePad 所使用的输入法
         */
        void switchWritePadMethod();

        void exit(int code);

        void toastWarning(String message);

        void displayStudentAnswer(String answer);

        void displayStudentImageAnswer(List<Uri> imageAnswer);

        void displayQuestionContent(String mHTML);

        /**
         * Receives the "notebookHistory" array from the history response.
         */
        void displayNotebookHistory(JSONArray answerList);

        void displayNotebookHistoryAnswer(JSONObject studentAnswer);

        /**
         * Shown before the answer is loaded. displayNotebookHistoryAnswer fills it in later.
         */
        void displayNotebookHistoryAnswerDialog();

    }

    interface Presenter extends BasePresenter {
        /**
         * 设置作答文本答案
         * @param answer 文本作答
         */
        void setAnswer(String answer);

        /**
         * 设置图片作答
         * @param imageAnswer 图片做作答 uri 列表
         */
        void setAnswer(List<Uri> imageAnswer);

        /**
         * 向作答 Presenter 控制的 Model 中添加本地图片作答
         * @param uri 图片作答本地图片的 uri
         */
        void appendImageUriAnswer(Uri uri);

        /**
         * 向作答 Presenter 控制的 Model 中添加图片，该图片已下载到本地
         *
         * @param dest 已下载图片的存放路径
         */
        void appendImageUriAnswer(Uri uri, String dest);

        /**
         * 从作答 Presenter 控制的 Model 中移除本地图片作答
         * @param index 要移除的图片作答的 index
         */
        void removeImageUriAnswer(int index);

        /**
         * 调用 Presenter 控制的 Model 中存放的 Question，并重新加载 AnswerBoard 中的 WebView
         */
        void refreshWebView();

        /**
         * 切换某个 Nested Question 中的某个子问题
         * @param index 该 Nested Question 中子问题的 index
         */
        void switchChild(int index);

        /**
         * 获取作答界面初始选中子问题的 index
         *
         * @return 作答界面初始选中子问题的 index
         */
        int getDefaultChildIndex();

        /**
         * 获取当前作答界面选中子问题的 index
         *
         * @return 当前作答界面选中子问题的 index
         */
        int getCurrentChildIndex();

        /**
         * 显示该错题本 AnswerBoard 的上一次提交答案
         * @param studentAnswerId 要显示的答案 ID
         */
        void showNotebookHistoryAnswer(String studentAnswerId);

        /**
         * Picks notebook, question or answer display from the model's mode.
         */
        @Override
        void start();
    }
}
