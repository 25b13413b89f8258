/*
 * Defines the lesson home contract: the model issues lesson home, sign-in and live URL requests
 * and reports through callbacks, the presenter turns results into view calls, and the view renders
 * each card and its refresh state.
 */
package net.lanrelor.zldd_student.ui.lessonhome;

import android.content.Context;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public interface LessonHomeContract {
    /**
     * Success carries the response data object; failure carries the status code and message.
     */
    interface LessonHomeCallback {
        void onSuccess(JSONObject data);
        void onFail(int code, String message);
    }
    interface LessonSignCallback {
        void onSuccess();
        void onFail(int code, String message);
    }

    interface Model extends BaseModel {
        void getLessonHome(LessonHomeCallback callback);

        void lessonSignIn(LessonSignCallback callback);

        void getLiveUrl(CommonCallback callback);
    }

    interface View extends BaseView<Presenter> {
        void showLessonStartHomeworks(int count);

        void showLessonQuestions(String title, int count, String content);

        void showLessonEndHomeworks(JSONObject homework);

        void showLessonHomeworks(int count);

        void showLessonVideoPreview(String imageURL);

        /**
         * In the activity, flag is shown as the remaining view count of a paid lesson.
         */
        void showPurchaseStatus(boolean isFree, boolean payStatus, int flag);

        void stopRefreshing();

        Context getViewContext();

    }

    interface Presenter extends BasePresenter {
        public void start();

        public void getLessonHome();

        public void signIn();

        public void toVideoPage();
    }
}
