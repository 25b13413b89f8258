/*
 * Links the answer-board view to its model. Start gives the view the concrete model and shows the
 * position as a 1-based "n of size". Previous and next move the model's wrapping index and swap
 * the child page only when the index really changed. Submit only asks the view to confirm, showing
 * the unanswered count. forceSubmit runs the model's upload, shows progress and failures as
 * toasts, and exits with 0 on success.
 */
package net.lanrelor.zldd_student.ui.homeworkanswerboard;

import net.lanrelor.zldd_student.base.CommonMessageCallback;

import org.json.JSONObject;

public class HomeworkAnswerBoardPresenter implements HomeworkAnswerBoardContract.Presenter {

    private HomeworkAnswerBoardContract.View mView;
    private HomeworkAnswerBoardContract.Model mModel;

    public HomeworkAnswerBoardPresenter(HomeworkAnswerBoardContract.View view, HomeworkAnswerBoardContract.Model model) {
        mView = view;
        mModel = model;
    }

    @Override
    public void start() {
        // The cast requires the model to be a HomeworkAnswerBoardModel.
        mView.setAnswerBoardFragment((HomeworkAnswerBoardModel) mModel);
        mView.showIndex(mModel.getCurrentIndex() + 1, mModel.getSize());
    }

    @Override
    public void showPreviousQuestion() {
        int oldIndex = mModel.getCurrentIndex();
        mModel.setCurrentIndex(oldIndex - 1);
        // With a single question the wrap lands on the same index, so the view keeps its current
        // page.
        if (mModel.getCurrentIndex() != oldIndex)
            mView.changeChildModel(mModel.getCurrentModel());
        mView.showIndex(mModel.getCurrentIndex() + 1, mModel.getSize());
    }

    @Override
    public void showNextQuestion() {
        int oldIndex = mModel.getCurrentIndex();
        mModel.setCurrentIndex(oldIndex + 1);
        if (mModel.getCurrentIndex() != oldIndex)
            mView.changeChildModel(mModel.getCurrentModel());
        mView.showIndex(mModel.getCurrentIndex() + 1, mModel.getSize());
    }

    @Override
    public void showAnswerCard() {
        mView.popupAnswerCard();
    }

    @Override
    public void submit() {
        int unansweredQuestionCount = mModel.getUnansweredQuestionCount();
        // This only prompts the student; the upload starts in forceSubmit.
        mView.promptSubmitUnanswered(unansweredQuestionCount);
    }

    @Override
    public void forceSubmit() {
        mModel.submit(new CommonMessageCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                mView.exit(0);
            }

            @Override
            public void onMessage(int statusCode, String msg) {
                mView.toastMsg(msg);
            }

            @Override
            public void onFail(int statusCode, String msg) {
                // The board stays open with its answers, so the student can submit again.
                mView.toastMsg("提交失败：" + msg);
            }
        });
    }
}
