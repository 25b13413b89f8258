/*
 * Mediates between the order list view and OrderListModel. start just delegates to getOrders, so
 * both paths fetch and display orders the same way.
 */
package net.lanrelor.zldd_student.ui.orderlist;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListPresenter implements OrderListContract.Presenter {
    private OrderListContract.View mView;
    private OrderListContract.Model mModel;

    OrderListPresenter(OrderListContract.View view) {
        mView = view;
        mModel = new OrderListModel();
    }

    @Override
    public void getOrders() {
        mModel.getOrders(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                // optJSONArray yields null when the "Orders" key is missing or not an array, and
                // showOrders treats that as an empty list.
                JSONArray list = obj.optJSONArray("Orders");
                mView.showOrders(list);
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toast(msg);
            }
        });
    }

    @Override
    public void start() {
        getOrders();
    }
}
