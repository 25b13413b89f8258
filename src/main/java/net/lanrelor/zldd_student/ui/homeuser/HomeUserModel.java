/*
 * Fetches the current user's info from the V2 API client asynchronously and adapts the ApiCallBack
 * result to the caller's CommonCallback. A success passes the whole response on. A failure passes
 * only the code and message.
 */
package net.lanrelor.zldd_student.ui.homeuser;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class HomeUserModel implements HomeUserContract.Model {

    @Override
    public void getUserInfo(final CommonCallback callback) {
        CommonApi.clientV2().userInfo().enqueue(ApiClient.callback(new ApiCallBack() {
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
