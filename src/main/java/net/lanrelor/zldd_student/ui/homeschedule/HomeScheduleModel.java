/*
 * Supplies the schedule screen's data. It requests the schedule through the shared API client and
 * relays either the data or the error code and message to the caller's callback. It also keeps the
 * selected schedule date next to a Calendar taken when the model was built.
 */
package net.lanrelor.zldd_student.ui.homeschedule;

import java.util.Calendar;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;

import org.json.JSONObject;

public class HomeScheduleModel implements HomeScheduleContract.Model {

    private static final String TAG = "HomeScheduleModel";

    private int nUnreadNotices;

    //给选择的日期赋值
    public Calendar scheduleDate = Calendar.getInstance();
    public Calendar appTime;

    public HomeScheduleModel() {
        // The time of day is cleared to midnight so that only the year, month and day vary.
        // setDate later changes just those three fields.
        scheduleDate.set(Calendar.HOUR_OF_DAY, 0);
        scheduleDate.set(Calendar.MINUTE, 0);
        scheduleDate.set(Calendar.SECOND, 0);
        scheduleDate.set(Calendar.MILLISECOND, 0);
        appTime = Calendar.getInstance();
    }

    @Override
    public void getSchedule(String notUsed, int notUsedNumber, final HomeScheduleContract.GetScheduleCallback callback) {
        // The request takes no arguments, so the method's first two parameters are not sent. The
        // outcome is passed through the API client's callback wrapper to the contract callback.
        CommonApi.clientV2().getSchedule()
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String message, JSONObject data) {
                        callback.onFail(code, message);
                    }
                }));
    }

    @Override
    public void setDate(int year, int month, int dayOfMonth) {
        scheduleDate.set(Calendar.YEAR, year);
        scheduleDate.set(Calendar.MONTH, month);
        scheduleDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void getNotices(final HomeScheduleContract.HomeNoticesCallback callback) {

    }
}
