/*
 * Connects the lesson question screen to its model for one fixed lesson id. start and fetchData
 * both request the questions, and a successful response goes straight to the view's
 * showLessonQuestionList.
 */
package net.lanrelor.zldd_student.ui.lessonquestionlist;

import org.json.JSONArray;

public class LessonQuestionPresenter implements LessonQuestionContract.Presenter {

    private LessonQuestionModel mModel;
    private LessonQuestionContract.View mView;

    /**
     * Fixed at construction, so every fetch requests the same lesson.
     */
    private String mLessonId;

    public LessonQuestionPresenter(LessonQuestionContract.View view, String lessonId) {
        mView = view;
        mModel = new LessonQuestionModel();
        mLessonId = lessonId;
    }

    @Override
    public void fetchData() {
        mModel.getLessonQuestions(mLessonId, new LessonQuestionContract.LessonQuestionsCallback() {
            @Override
            public void onSuccess(JSONArray questionList) {
                mView.showLessonQuestionList(questionList);
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    @Override
    public void start() {
        fetchData();
    }
}
