/*
 * Declares the pay-order screen's three roles: the Model sends network calls and reports through
 * CommonCallback, the Presenter turns those replies into View calls, and the View shows results
 * and starts payment.
 */
package net.lanrelor.zldd_student.ui.payorder;

import java.util.List;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface PayOrderContract {

    interface View extends BaseView<Presenter> {

        void toast(String msg);

        void exit();

        /**
         * The activity stores this value as its order id and later passes it to confirmPayment and
         * the cancel screen.
         */
        void showOrderInfo(int finalPrice, String tradeNo);

        void showCancelInfo();

        void showTimeoutInfo();

        /**
         * The four arguments come from the confirmPayment reply and are all non-empty when the
         * presenter calls this.
         */
        void makeWeChatPaymentJump(String token, String timestamp, String nonceStr, String sign);

        /**
         * Called after a failed confirmPayment request, or a reply lacking a pay field, so the pay
         * button works again.
         */
        void reEnableSubmit();

        void showNotices(JSONArray notices);

    }

    interface Model extends BaseModel {
        void createOrder(List<String> cartItemIds, int expectedPrice, CommonCallback callback);

        void getOrderInfo(String orderId, CommonCallback callback);

        /**
         * payType is sent as given; the activity passes "wechat".
         */
        void confirmPayment(String orderId, String payType, CommonCallback callback);
    }

    interface Presenter extends BasePresenter {
        void createOrder(List<String> cartItemIds, int expectedPrice);

        void getOrderInfo(String orderId);

        void confirmPayment(String orderId, String payType);

    }

}
