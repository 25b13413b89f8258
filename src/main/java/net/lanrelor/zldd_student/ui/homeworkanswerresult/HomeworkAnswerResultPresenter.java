/*
 * Passes model data to the view: start sends the correct rate and then the question list, and
 * getHomeworkId hands the model's id to the view for navigation.
 */
package net.lanrelor.zldd_student.ui.homeworkanswerresult;

public class HomeworkAnswerResultPresenter implements HomeworkAnswerResultContract.Presenter {


    private HomeworkAnswerResultContract.View mView;
    private HomeworkAnswerResultContract.Model mModel;

    public HomeworkAnswerResultPresenter(HomeworkAnswerResultContract.View view,
                                         HomeworkAnswerResultContract.Model model) {
        mModel = model;
        mView = view;
    }

    @Override
    public void start() {
        mView.displayCorrectRate(mModel.getCorrectRate());
        mView.displayQuestionsResult(mModel.getQuestionsResult());
    }

    @Override
    public String getHomeworkId() {
        return mModel.getId();
    }
}
