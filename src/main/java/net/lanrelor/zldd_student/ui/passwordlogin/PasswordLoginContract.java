/*
 * Declares the interfaces that connect the password login screen: the view that the presenter
 * drives, the presenter that the activity calls, the model that performs the network login, and
 * the callback that reports the model's result back to the presenter.
 */
package net.lanrelor.zldd_student.ui.passwordlogin;

import android.content.Context;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;

public class PasswordLoginContract {
  interface Model extends BaseModel {
    void login(String phone, String password, RegisterCallBack callBack);
  }
  
  interface View extends BaseView<Presenter> {
    Context getViewContext();
    
    void finishViewContext();
    
    void disableLogin();
    
    void enableLogin();
    
    void focusCode();
    
    void disableCodeBtn();
    
    void disableCodeBtnCountdown();
    
    void cancelCodeBtnDisabling();
    
    void setErrText(String message);
    
    void toastMsg(String message);
    
    void toHomePage();
  }
  
  interface Presenter extends BasePresenter {
    void requestCode(String phone);
    
    void doLogin(String username, String password);
    
    @Override
    void start();
  }
  
  /**
   * onFail carries a numeric code next to the message: PasswordLoginModel passes the server
   * status, or -10001 when hashing the password fails locally.
   */
  interface RegisterCallBack {
    void onSuccess(String message);
    
    void onFail(int code, String message);
  }
}
