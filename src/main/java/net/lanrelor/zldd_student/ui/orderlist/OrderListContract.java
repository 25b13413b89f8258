/*
 * Declares the order list roles: the model fetches orders through a callback, the presenter can
 * reload them on demand, and the view shows the array or a message.
 */
package net.lanrelor.zldd_student.ui.orderlist;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface OrderListContract {
    interface Model extends BaseModel {
        void getOrders(CommonCallback callback);
    }

    interface View extends BaseView<Presenter> {
        void showOrders(JSONArray list);
        void toast(String msg);
    }

    interface Presenter extends BasePresenter {
        void getOrders();
    }
}
