/*
 * Model for the payment success screen, taking an order id and a CommonCallback for the order
 * lookup.
 */
package net.lanrelor.zldd_student.ui.paymentsuccess;

import net.lanrelor.zldd_student.base.CommonCallback;

public class PaymentSuccessModel implements PaymentSuccessContract.Model {
  
  @Override
  public void getOrderInfo(final String orderId, CommonCallback callback) {
    
  }
}
