/*
 * Fetches store subjects and courses through the v2 Retrofit client and relays the outcome to a
 * CommonCallback. Success passes the response's data object, and failure passes only the code and
 * message. Each query builds its call and enqueues it, so the callback arrives later, not during
 * this method.
 */
package net.lanrelor.zldd_student.ui.homecourses;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class HomeCoursesModel implements HomeCoursesContract.Model {

    @Override
    public void querySubjects(final CommonCallback callback) {
        final CommonApi.RequestsV2 apiClient = CommonApi.clientV2();
        Call<ResponseBody> call = apiClient.getStoreSubjects();
        ApiCallBack apiCallBack = new ApiCallBack() {
            @Override
            public void onSuccess(int code, String s, JSONObject jData) {
                callback.onSuccess(jData);
            }

            @Override
            public void onFail(int code, String s, JSONObject jData) {
                callback.onFail(code, s);
            }
        };

        // ApiClient.callback adapts the ApiCallBack for Retrofit, and enqueue runs the request
        // asynchronously.
        call.enqueue(ApiClient.callback(apiCallBack));
    }

    @Override
    public void queryCourses(int subject, int phase, final CommonCallback callback) {
        final CommonApi.RequestsV2 apiClient = CommonApi.clientV2();
        Call<ResponseBody> call = apiClient.getStoreCourses(subject, -1);
        ApiCallBack apiCallBack = new ApiCallBack() {
            @Override
            public void onSuccess(int code, String s, JSONObject jData) {
                callback.onSuccess(jData);
            }

            @Override
            public void onFail(int code, String s, JSONObject jData) {
                callback.onFail(code, s);
            }
        };

        call.enqueue(ApiClient.callback(apiCallBack));
    }
}
