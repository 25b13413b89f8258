/*
 * Connects the answer-details view to its model. start triggers a fetch, and a successful result
 * builds the answer board and decides which buttons are visible. Submit and judge requests are
 * forwarded to the model, and either outcome closes the screen with a status. The presenter keeps
 * no state besides the model and the view.
 */
package net.lanrelor.zldd_student.ui.questionanswerboard;

import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardModel;

import org.json.JSONObject;

public class QuestionAnswerBoardPresenter implements QuestionAnswerBoardContract.Presenter
{
    private QuestionAnswerBoardContract.Model mModel;
    private QuestionAnswerBoardContract.View mView;

    public QuestionAnswerBoardPresenter(QuestionAnswerBoardContract.View view, String lessonId, String lessonQuestionId)
    {
        // The presenter creates and owns its model, so the mode is fixed by which constructor the
        // activity calls.
        mModel = new QuestionAnswerBoardModel(lessonId, lessonQuestionId);
        mView = view;
    }

    public QuestionAnswerBoardPresenter(QuestionAnswerBoardContract.View view, String homeworkId, String questionId, int flag)
    {
        // The flag is passed through only to select the model's homework constructor.
        mModel = new QuestionAnswerBoardModel(homeworkId, questionId, flag);
        mView = view;
    }

    @Override
    public void start()
    {
        fetchQuestion();
    }

    @Override
    public void fetchQuestion()
    {
        mModel.fetchQuestion(new QuestionAnswerBoardContract.FetchQuestionCallback()
        {
            @Override
            public void onSuccess(AnswerBoardModel model, boolean canSubmit)
            {
                // The board is created before the buttons are toggled, so the answer status below
                // is read from the same model the fragment shows.
                mView.createAnswerBoard(model);

                // With canSubmit true, only the submit button is shown and the judge buttons are
                // left as they are. With false, submit is hidden and the judge buttons appear only
                // while the answer is waiting for a judgement.
                if (!canSubmit)
                {
                    mView.hideSubmitButton();
                    // answerStatus 为 4 时显示判定按钮
                    if (model.getQuestion().getAnswerStatus() == Constants.STUDENT_QUESTION_ANSWER_STATUS_WAIT_JUDGE)
                        mView.showJudgeButtons();
                    else
                        mView.hideJudgeButtons();
                }
                else
                {
                    mView.showSubmitButton();
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                // A failed fetch only shows the message. The screen stays open without a board or
                // any change to the buttons.
                mView.toast(msg);
            }
        });
    }

    @Override
    public void submitAnswer()
    {
        // A failure closes the screen with status 1, as a success does with status 0.
        mModel.submitAnswer(new CommonCallback()
        {
            @Override
            public void onSuccess(JSONObject resp)
            {
                mView.exit(0);
            }

            @Override
            public void onFail(int code, String msg)
            {
                mView.exit(1);
            }
        });
    }

    @Override
    public void judgeAnswer(int rate)
    {
        // Judging ends the same way as submitting: success exits with 0 and failure with 1.
        mModel.judgeAnswer(rate, new CommonCallback()
        {
            @Override
            public void onSuccess(JSONObject resp)
            {
                mView.exit(0);
            }

            @Override
            public void onFail(int code, String msg)
            {
                mView.exit(1);
            }
        });
    }
}
