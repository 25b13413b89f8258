/*
 * Requests orders through the CommonApi.clientV2 client and adapts the asynchronous reply to a
 * CommonCallback. It passes on the response object on success, but only the code and message on
 * failure.
 */
package net.lanrelor.zldd_student.ui.orderlist;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class OrderListModel implements OrderListContract.Model {
    @Override
    public void getOrders(final CommonCallback callback) {
        CommonApi.clientV2().getOrders()
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj) {
                        callback.onSuccess(obj);
                    }

                    @Override
                    public void onFail(int code, String msg, JSONObject obj) {
                        callback.onFail(code, msg);
                    }
                }));
    }
}
