package net.lanrelor.zldd_student.ui.homestats;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

/**
 * Loads the subject list for the stats tab.
 */
public class HomeStatsModel implements HomeStatsContract.Model {

    /**
     * Passes the raw success response to callback. On failure it passes only the code and message
     * and drops the response body.
     */
    @Override
    public void getSubjects(final CommonCallback callback) {
        CommonApi.client(CommonApi.LegacyBaseUrl).notebookSubjectList()
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject resp) {
                        callback.onSuccess(resp);
                    }

                    @Override
                    public void onFail(int code, String msg, JSONObject resp) {
                        callback.onFail(code, msg);
                    }
                }));
    }
}
