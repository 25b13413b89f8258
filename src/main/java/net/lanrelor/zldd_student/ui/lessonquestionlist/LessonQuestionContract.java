/*
 * Declares how the lesson question screen, its presenter and its model fit together. The view
 * receives the question array, and the presenter starts and reloads. The model reports the list
 * request through LessonQuestionsCallback, as an array or as a failure code and message.
 */
package net.lanrelor.zldd_student.ui.lessonquestionlist;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface LessonQuestionContract {
    interface View extends BaseView<Presenter> {
        void showLessonQuestionList(JSONArray lessonList);
    }

    interface Presenter extends BasePresenter {
        void start();

        void fetchData();
    }

    interface Model extends BaseModel {
        void getLessonQuestions(String lessonId, LessonQuestionsCallback callback);
    }

    interface LessonQuestionsCallback {
        void onSuccess(JSONArray questionList);

        void onFail(int code, String message);
    }

    interface LessonQuestionCallback {
        void onSuccess(JSONObject questionDetail);

        void onFail(int code, String message);
    }
}
