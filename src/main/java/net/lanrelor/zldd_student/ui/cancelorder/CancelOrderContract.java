/*
 * Contract for the cancel-order screen, split into three roles. The view shows reasons and
 * messages and closes itself. The presenter loads reasons and submits a cancel. The model performs
 * both requests and reports back through a CommonCallback.
 */
package net.lanrelor.zldd_student.ui.cancelorder;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface CancelOrderContract {

    interface View extends BaseView<Presenter> {
        void toast(String msg);
        void exit();
        void showReasons(JSONArray reasons);
    }

    interface Presenter extends BasePresenter {
        void getReasons();
        /**
         * reason is the value picked from the list and content is the user's free text.
         */
        void cancel(String orderId, String reason, String content);
    }

    interface Model extends BaseModel {
        void getReasons(CommonCallback callback);
        void submitCancelRequest(String orderId, String reason, String content, CommonCallback callback);
    }
}
