/*
 * Declares the contract for the home schedule screen: the view shows lessons, a notice and the
 * student's name, and the presenter drives loading and date changes. The model fetches data and
 * reports back later through the two callback interfaces.
 */
package net.lanrelor.zldd_student.ui.homeschedule;

import java.util.Calendar;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface HomeScheduleContract {
    interface Model extends BaseModel {
        /**
         * The two leading arguments carry nothing the model's implementation reads. Results arrive
         * through the callback, either as a data object or as an error code and message.
         */
        void getSchedule(String notUsed, int notUsedNumber, GetScheduleCallback callback);
        void getNotices(HomeNoticesCallback callback);
        void setDate(int year, int month, int dayOfMonth);
    }

    interface View extends BaseView<Presenter> {
        void displayImportantNotice(String notice);
        void displaySchedule(JSONArray data);
        void loadingSchedule();
        void endRefreshing();
        void displayDate(Calendar scheduleDate, Calendar appTime);
        void showDatePicker();
        void displayStudent(String name);
    }

    interface Presenter extends BasePresenter {
        void start();
        void fetchAll();
        void setDate(int year, int month, int dayOfMonth);
    }

    interface HomeNoticesCallback {
        void onSuccess(String content, int unreadNotifications);
        void onFail(int errorCode, String errorMessage);
    }

    interface GetScheduleCallback {
        void onSuccess(JSONObject data);
        void onFail(int errorCode, String errorMessage);
    }
}
