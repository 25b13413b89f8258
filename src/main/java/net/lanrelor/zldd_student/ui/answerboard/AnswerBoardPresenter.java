/*
 * Connects the answer board view to its model. start() picks how the view shows the question from
 * the model's mode, and the other methods push the student's edits to the model and echo them to
 * the view. In notebook mode, start() chains two requests: it loads the notebook question first
 * and requests its answer history only after that succeeds. Image append results are turned into
 * warnings for the view, and child selection calls pass straight through to the model.
 */
package net.lanrelor.zldd_student.ui.answerboard;

import android.net.Uri;

import java.util.List;

import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.models.question.ImageAnswer;

import org.json.JSONObject;

public class AnswerBoardPresenter implements AnswerBoardContract.Presenter {

    private AnswerBoardContract.View mView;
    private AnswerBoardContract.Model mModel;

    public AnswerBoardPresenter(AnswerBoardContract.View view, AnswerBoardContract.Model model) {
        mView = view;
        mModel = model;
    }

    /**
     * Builds a notebook-mode model from the id; the notebook branch of start() is taken only when
     * the id is non-empty.
     */
    public AnswerBoardPresenter(AnswerBoardContract.View view, String notebookId) {
        mView = view;
        mModel = new AnswerBoardModel(notebookId);
    }

    /**
     * 启动 Presenter
     */
    @Override
    public void start() {
        if (mModel.asNotebook()) {
            // displayAsNotebook waits for this callback because the model's question is null until
            // getNotebookInfo succeeds.
            mModel.getNotebookInfo(new CommonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject notebookJSON = response.optJSONObject("notebook");
                    mView.displayAsNotebook(mModel.getQuestion());
                    mModel.getNotebookHistory(new CommonCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // optJSONArray yields null when the key is missing, and that null goes
                            // to the view.
                            mView.displayNotebookHistory(response.optJSONArray("notebookHistory"));
                        }

                        @Override
                        public void onFail(int statusCode, String msg) {

                        }
                    });
                }

                @Override
                public void onFail(int statusCode, String msg) {

                }
            });
        } else if (mModel.asQuestion()) {
            mView.displayAsQuestion(mModel.getQuestion());
        } else {
            // Reached for answer mode and for any other model that is neither a question nor a
            // usable notebook, such as one built with a null notebook id.
            mView.displayAsAnswer(mModel.getQuestion());
        }
    }

    /**
     * 设置作答文本答案
     *
     * @param answer 文本作答
     */
    @Override
    public void setAnswer(String answer) {
        mModel.setAnswer(answer);
        // The view gets the string passed in, not what the model stored, so it shows that string
        // even when the model kept no answer because no child was selected.
        mView.displayStudentAnswer(answer);
    }

    /**
     * 设置图片作答
     *
     * @param imageAnswer 图片做作答 uri 列表
     */
    @Override
    public void setAnswer(List<Uri> imageAnswer) {
        mModel.setAnswer(imageAnswer);
        mView.displayStudentImageAnswer(imageAnswer);
    }

    /**
     * 向作答 Presenter 控制的 Model 中添加本地图片作答
     *
     * @param uri 图片作答本地图片的 uri
     */
    @Override
    public void appendImageUriAnswer(Uri uri) {
        int appendResult = mModel.appendImageUriAnswer(uri);
        if (appendResult == ImageAnswer.OK) {
            // On success the view is redrawn from the model's whole image list, not only the new
            // uri; a code matching none of the branches shows nothing.
            mView.displayStudentImageAnswer(mModel.getImageUriAnswer());
        } else if (appendResult == ImageAnswer.ERR_NUM_OF_IMAGE_EXCEEDED) {
            mView.toastWarning("最多可添加 3 张图片");
        } else if (appendResult == ImageAnswer.ERR_DUPLICATE_IMAGE) {
            mView.toastWarning("图片已添加过");
        } else if (appendResult == ImageAnswer.ERR_TYPE_ERROR) {
            mView.toastWarning("题型不支持添加图片");
        }
    }

    /**
     * 向作答 Presenter 控制的 Model 中添加图片，该图片已下载到本地
     *
     * @param dest        已下载图片的存放路径
     */
    @Override
    public void appendImageUriAnswer(Uri uri, String dest) {
        // Same outcome handling as the single-argument version, with dest passed to the model
        // alongside the uri.
        int appendResult = mModel.appendImageUriAnswer(uri, dest);
        if (appendResult == ImageAnswer.OK) {
            mView.displayStudentImageAnswer(mModel.getImageUriAnswer());
        } else if (appendResult == ImageAnswer.ERR_NUM_OF_IMAGE_EXCEEDED) {
            mView.toastWarning("最多可添加 3 张图片");
        } else if (appendResult == ImageAnswer.ERR_DUPLICATE_IMAGE) {
            mView.toastWarning("图片已添加过");
        } else if (appendResult == ImageAnswer.ERR_TYPE_ERROR) {
            mView.toastWarning("题型不支持添加图片");
        }
    }

    /**
     * 从作答 Presenter 控制的 Model 中移除本地图片作答
     *
     * @param index 要移除的图片作答的 index
     */
    @Override
    public void removeImageUriAnswer(int index) {
        // Only the model is changed here; the returned code is not checked.
        mModel.removeImageUriAnswer(index);
    }

    /**
     * 调用 Presenter 控制的 Model 中存放的 Question，并重新加载 AnswerBoard 中的 WebView
     */
    @Override
    public void refreshWebView() {
        mView.displayQuestionContent(mModel.getQuestion().getContent());
    }

    /**
     * 显示该错题本 AnswerBoard 的上一次提交答案
     *
     * @param studentAnswerId 要显示的答案 ID
     */
    @Override
    public void showNotebookHistoryAnswer(String studentAnswerId) {
        // The dialog opens before the request so it appears at once. The answer fills it when the
        // callback fires, which happens immediately on a cache hit.
        mView.displayNotebookHistoryAnswerDialog();
        mModel.getNotebookHistoryAnswer(studentAnswerId, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mView.displayNotebookHistoryAnswer(response);
            }

            @Override
            public void onFail(int statusCode, String msg) {

            }
        });
    }

    /**
     * 切换某个 Nested Question 中的某个子问题
     *
     * @param index 该 Nested Question 中子问题的 index
     */
    @Override
    public void switchChild(int index) {
        // The model ignores out-of-range indices.
        mModel.switchChild(index);
    }

    /**
     * 获取作答界面初始选中子问题的 index
     *
     * @return 作答界面初始选中子问题的 index
     */
    @Override
    public int getDefaultChildIndex() {
        return mModel.getDefaultChildIndex();
    }

    /**
     * 获取当前作答界面选中子问题的 index
     *
     * @return 当前作答界面选中子问题的 index
     */
    @Override
    public int getCurrentChildIndex() {
        return mModel.getCurrentChildIndex();
    }
}
