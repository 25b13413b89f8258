/*
 * Sends the three pay-order requests through CommonApi.clientV2() and adapts each ApiClient
 * callback to the shorter CommonCallback. Every method follows the same shape: enqueue the call,
 * pass only the body on success, and pass only the code and message on failure, so the success
 * message and the failure body are dropped. It keeps no state, and replies arrive through the
 * callback.
 */
package net.lanrelor.zldd_student.ui.payorder;

import java.util.List;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class PayOrderModel implements PayOrderContract.Model {

    @Override
    public void createOrder(List<String> cartItemIds, int expectedPrice, final CommonCallback callback) {

        // The callback passed to ApiClient decides which of onSuccess and onFail runs; this class
        // only forwards.
        CommonApi.clientV2()
                .createOrder(cartItemIds, expectedPrice)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject body) {
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onFail(int code, String msg, JSONObject body) {
                        // The failure body is discarded; callers see only the code and message.
                        callback.onFail(code, msg);
                    }
                }));
    }

    @Override
    public void getOrderInfo(String orderId, final CommonCallback callback) {
        CommonApi.clientV2()
                .getOrderInfo(orderId)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject body) {
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onFail(int code, String msg, JSONObject body) {
                        callback.onFail(code, msg);
                    }
                }));
    }

    @Override
    public void confirmPayment(String orderId, String payType, final CommonCallback callback) {
        // orderId and payType go to the server unchanged.
        CommonApi.clientV2()
                .confirmPaymentMethod(orderId,payType)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject body) {
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onFail(int code, String message, JSONObject body) {
                        callback.onFail(code, message);
                    }
                }));
    }
}
