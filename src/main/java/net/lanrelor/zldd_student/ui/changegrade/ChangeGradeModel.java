/*
 * Wraps the two grade endpoints. Each method queues a request and forwards either success with the
 * full reply or failure with the code and message to the caller's callback.
 */
package net.lanrelor.zldd_student.ui.changegrade;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class ChangeGradeModel implements ChangeGradeContract.Model {

    private int phase, grade;
    private String phaseStructure;

    @Override
    public void getCurrentGrade(final CommonCallback callback) {
        CommonApi.clientV2().getCurrentGrade().enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int status, String message, JSONObject json) {
                // optInt gives 0 and optString gives "" when a key is absent.
                phase = json.optInt("phase");
                grade = json.optInt("grade");
                phaseStructure = json.optString("phaseStructure");
                callback.onSuccess(json);
            }

            @Override
            public void onFail(int code, String message, JSONObject json) {
                callback.onFail(code, message);
            }
        }));
    }

    @Override
    public void setCurrentGrade(int phase, String phaseStructure, int grade, final CommonCallback callback) {
        // The endpoint takes grade before structure, an order that differs from this method's
        // parameters.
        CommonApi.clientV2().setCurrentGrade(phase, grade, phaseStructure).enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int status, String message, JSONObject json) {
                callback.onSuccess(json);
            }

            @Override
            public void onFail(int code, String message, JSONObject json) {
                callback.onFail(code, message);
            }
        }));
    }
}
