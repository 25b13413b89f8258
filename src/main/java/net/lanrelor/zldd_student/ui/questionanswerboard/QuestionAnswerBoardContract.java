/*
 * Defines the view, presenter and model roles for the answer-details screen, plus the callback
 * through which a fetched question reaches the presenter. The presenter asks the Model to fetch,
 * and the Model replies through FetchQuestionCallback with an AnswerBoardModel and a canSubmit
 * flag. Submit and judge results come back through CommonCallback, and the presenter then drives
 * the View.
 */
package net.lanrelor.zldd_student.ui.questionanswerboard;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardModel;

public interface QuestionAnswerBoardContract
{
    interface View extends BaseView<Presenter>
    {
        /**
         * The presenter passes 0 on success and 1 on failure.
         */
        void exit(int submitStatus);
        void createAnswerBoard(AnswerBoardModel model);
        void showSubmitButton();
        void hideSubmitButton();
        void showJudgeButtons();
        void hideJudgeButtons();
        void toast(String msg);
    }

    interface Presenter extends BasePresenter
    {
        void start();
        void fetchQuestion();
        void submitAnswer();
        /**
         * The activity passes 1 for a right answer and 0 for a wrong one.
         */
        void judgeAnswer(int rate);
    }

    interface Model extends BaseModel
    {
        void fetchQuestion(FetchQuestionCallback callback);
        void fetchLessonQuestion(FetchQuestionCallback callback);
        void fetchHomeworkQuestion(FetchQuestionCallback callback);
        String getAnswer();
        void submitAnswer(CommonCallback callback);
        void judgeAnswer(int rate, CommonCallback callback);
    }

    interface FetchQuestionCallback
    {
        /**
         * In the shown model, canSubmit is true only for a lesson question that has no answer yet,
         * and it is always false for homework.
         */
        void onSuccess(AnswerBoardModel model, boolean canSubmit);
        void onFail(int code, String msg);
    }
}
