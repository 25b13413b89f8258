/*
 * Connects the pay-order screen to its model: each request method calls the model and maps the
 * reply onto view calls. Create and query replies are read for price, id and notices, and a query
 * also checks the order status, so a cancelled or timed-out order closes the screen instead of
 * showing. A confirmPayment reply must carry four non-empty pay fields before the WeChat jump is
 * made; a failed request or a short reply shows a toast and calls reEnableSubmit, which lets the
 * user press pay again. Any create or query failure toasts the server message and exits.
 */
package net.lanrelor.zldd_student.ui.payorder;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class PayOrderPresenter implements PayOrderContract.Presenter {

    private static final String TAG = "PayOrderPresenter";

    private PayOrderContract.View mView;
    private PayOrderContract.Model mModel;

    PayOrderPresenter(PayOrderContract.View view) {
        this.mView = view;
        // The model is built here, so each presenter has its own.
        this.mModel = new PayOrderModel();
    }

    @Override
    public void createOrder(List<String> cartItemIds, int expectedPrice) {
        mModel.createOrder(cartItemIds, expectedPrice, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject body) {

                // optInt gives 0 when the field is missing, so the screen would show a price of 0.
                int finalPrice = body.optInt("finalPrice");
                // The create reply names the id "orderId", while the query reply below uses "id".
                String orderId = body.optString("orderId");
                mView.showOrderInfo(finalPrice, orderId);
                mView.showNotices(body.optJSONArray("notices"));
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toast(msg);
                mView.exit();
            }
        });
    }

    @Override
    public void getOrderInfo(String orderId) {
        mModel.getOrderInfo(orderId, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject body) {

                int finalPrice = body.optInt("finalPrice");
                String orderId = body.optString("id");
                int status = body.optInt("status");
                // Status 2 maps to the cancelled message and 3 to the timeout message, both of
                // which finish the screen; any other value shows the order.
                if (status == 2) {
                    mView.showCancelInfo();
                } else if (status == 3) {
                    mView.showTimeoutInfo();
                } else {
                    mView.showOrderInfo(finalPrice, orderId);
                }
                // Notices are shown in every status branch, including those that have just
                // finished the screen.
                mView.showNotices(body.optJSONArray("notices"));
            }

            @Override
            public void onFail(int code, String msg) {
                // The toast goes first, since exit finishes the screen.
                mView.toast(msg);
                mView.exit();
            }
        });

    }

    /**
     * 第三方支付确认，准备Token
     * @param orderId 订单号
     * @param payType 支付方式（如 "wechat"）
     */
    @Override
    public void confirmPayment(String orderId, String payType) {
        mModel.confirmPayment(orderId, payType, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                Log.d(TAG, "onSuccess: 收到支付密参，准备跳往第三方（微信）支付");
                String token = body.optString("token");/*其实是预付款ID*/
                String timestamp = body.optString("timestamp");
                String nonceStr = body.optString("nonceStr");
                String sign = body.optString("wxSign");//签名
                // All four fields must be non-empty for the jump; otherwise a toast is shown and the
                // pay lock is released.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(nonceStr) && !TextUtils.isEmpty(sign)) {
                    Log.i(TAG, "onSuccess: 收到完整的支付密参，这回真的要唤起了");
                    mView.makeWeChatPaymentJump(token, timestamp, nonceStr, sign);
                } else {
                    Log.e(TAG, "onSuccess: 收到的支付密参不完整");
                    mView.toast("服务器异常，请稍后重试(-0x13305)");
                    mView.reEnableSubmit();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "onFail: 请求我方服务器拿支付密参失败，原因：" + msg);
                mView.toast(msg);
                // Clearing the lock is what lets the next pay click send a new request.
                mView.reEnableSubmit();
            }
        });
    }

    @Override
    public void start() {

    }
}
