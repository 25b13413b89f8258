/*
 * Defines the roles for the homework list screen: the presenter asks the model for a lesson's
 * homework, the model answers through HomeworkListCallback with either a JSON array or a code and
 * message, and the view shows the list, stops refreshing or toasts a message.
 */
package net.lanrelor.zldd_student.ui.homeworklist;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;

import org.json.JSONArray;

public interface HomeworkListContract {
    interface Model extends BaseModel {
        void getLessonBeforeClassHomeworkList(HomeworkListCallback callback);
    }

    interface View extends BaseView<Presenter> {
        void displayHomeworkList(JSONArray homeworkList);

        void endRefreshing();

        void toastMsg(String msg);
    }

    interface Presenter extends BasePresenter {
        @Override
        void start();

        void getHomeworkList();
    }

    interface HomeworkListCallback {
        void onSuccess(JSONArray homeworkList);

        void onFail(int code, String message);
    }
}
