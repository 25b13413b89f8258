/*
 * Network layer for cancelling orders. Each method enqueues one request on the shared v2 client
 * and adapts the ApiCallBack result to the caller's CommonCallback: data goes on on success, and
 * the code and message go on on failure.
 */
package net.lanrelor.zldd_student.ui.cancelorder;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class CancelOrderModel implements CancelOrderContract.Model {

    @Override
    public void getReasons(final CommonCallback callback) {
        // enqueue runs the request asynchronously, so the callback fires later, after this method
        // has returned.
        CommonApi.clientV2().cancelReasons().enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int code, String msg, JSONObject data) {
                // The failure's data object is dropped; only the code and message reach the
                // presenter.
                callback.onFail(code, msg);
            }
        }));
    }

    @Override
    public void submitCancelRequest(String orderId, String reason, String content, final CommonCallback callback) {
        // All three values are sent as given, with no check for empty strings here.
        CommonApi.clientV2().cancelOrder(orderId, reason, content).enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int code, String msg, JSONObject data) {
                callback.onFail(code, msg);
            }
        }));
    }
}
