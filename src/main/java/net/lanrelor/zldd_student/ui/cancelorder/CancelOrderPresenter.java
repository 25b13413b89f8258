/*
 * Links the cancel screen to its model. start loads the reasons and cancel submits the request.
 * Each result becomes a view call, and any failure message is shown as a toast.
 */
package net.lanrelor.zldd_student.ui.cancelorder;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class CancelOrderPresenter implements CancelOrderContract.Presenter {

    private CancelOrderContract.View mView;
    private CancelOrderContract.Model mModel;

    /**
     * Each presenter creates and owns its own model.
     */
    CancelOrderPresenter(CancelOrderContract.View view) {
        mView = view;
        mModel = new CancelOrderModel();
    }

    @Override
    public void getReasons() {
        mModel.getReasons(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only the "reasons" array of the response is passed to the view.
                mView.showReasons(data.optJSONArray("reasons"));
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toast(msg);
            }
        });
    }

    @Override
    public void cancel(String orderId, String reason, String content) {
        mModel.submitCancelRequest(orderId, reason, content, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                mView.toast("成功取消订单");
                // A successful cancel always shows the confirmation and then closes the screen.
                mView.exit();
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toast(msg);
            }
        });
    }

    @Override
    public void start() {
        getReasons();
    }
}
