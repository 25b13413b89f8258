/*
 * Connects the schedule view to its model. fetchAll requests the schedule and the notices, then
 * passes the lessons array or the notice text to the view. A chosen date is stored in the model
 * and handed back to the view. Each presenter creates its own model, so the date state belongs to
 * that presenter.
 */
package net.lanrelor.zldd_student.ui.homeschedule;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSchedulePresenter implements HomeScheduleContract.Presenter {

    private final String TAG = "HomeSchedulePresenter";
    private HomeScheduleContract.View mView;
    private HomeScheduleModel mModel;

    public HomeSchedulePresenter(HomeScheduleContract.View view) {
        mModel = new HomeScheduleModel();
        this.mView = view;
    }

    @Override
    public void start() {
        fetchAll();
    }

    @Override
    public void fetchAll() {
        Log.d(TAG, "start");
        mModel.getSchedule("", 0, new HomeScheduleContract.GetScheduleCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optJSONArray gives null when "Lessons" is absent or not an array, and the view
                // treats that as an empty schedule.
                JSONArray jArray = data.optJSONArray("Lessons");
                mView.displaySchedule(jArray);
                mView.endRefreshing();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                mView.endRefreshing();
            }
        });

        // This request is issued right after the schedule request and is not chained to its
        // result.
        mModel.getNotices(new HomeScheduleContract.HomeNoticesCallback() {
            @Override
            public void onSuccess(String content, int unreadNotifications) {
                mView.displayImportantNotice(content);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void setDate(int year, int month, int dayOfMonth) {
        mModel.setDate(year, month, dayOfMonth);
        // The model's own Calendar objects are passed rather than copies, so the view sees any
        // later changes made through setDate.
        mView.displayDate(mModel.scheduleDate, mModel.appTime);
    }
}
