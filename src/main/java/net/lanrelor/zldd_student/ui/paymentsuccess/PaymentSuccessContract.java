/*
 * Declares the payment success screen's interfaces: the presenter looks up an order by id, the
 * model takes that id together with a CommonCallback for the lookup result, and the view displays
 * the order details.
 */
package net.lanrelor.zldd_student.ui.paymentsuccess;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

public interface PaymentSuccessContract {
  
  interface View extends BaseView<Presenter> {
    void displayOrderInfo();
  }
  
  interface Presenter extends BasePresenter {
    void getOrderInfo(String orderId);
  }
  
  interface Model extends BaseModel {
    void getOrderInfo(final String orderId,
                      CommonCallback callback);
  }
}
