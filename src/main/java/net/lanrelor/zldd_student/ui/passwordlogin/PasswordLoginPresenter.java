/*
 * Checks the phone number and password again, then calls PasswordLoginModel and maps its outcome
 * onto view calls. Every rejected input and every failed login calls enableLogin, which undoes the
 * disableLogin the activity performs before calling doLogin. A successful login calls
 * finishViewContext, shows the server message and moves to the home page.
 */
package net.lanrelor.zldd_student.ui.passwordlogin;

import android.text.TextUtils;

public class PasswordLoginPresenter implements PasswordLoginContract.Presenter {
  
  private PasswordLoginModel mModel;
  private PasswordLoginContract.View mView;
  
  public PasswordLoginPresenter(PasswordLoginContract.View view) {
    mModel = new PasswordLoginModel();
    mView = view;
  }
  
  @Override
  public void requestCode(String phone) {
    // The code button is disabled before the request; on success the view is told to run its
    // countdown and to focus the input, and on failure the disabling is cancelled.
    mView.disableCodeBtn();
    mModel.requestCode(phone, new PasswordLoginContract.RegisterCallBack() {
      @Override
      public void onSuccess(String message) {
        mView.disableCodeBtnCountdown();
        mView.toastMsg("已发送");
        mView.focusCode();
      }
      
      @Override
      public void onFail(int code, String message) {
        mView.cancelCodeBtnDisabling();
        mView.toastMsg(message);
      }
    });
  }
  
  @Override
  public void doLogin(String phone, String password) {
    // The checks run in order and only the first one that fails is reported: a 10-character phone
    // stops at the length check even if the password is also empty.
    if (TextUtils.isEmpty(phone)) {
      mView.setErrText("请输入手机号");
      mView.enableLogin();
    } else if (phone.length() < 11) {
      mView.setErrText("请输入正确的手机号");
      mView.enableLogin();
    } else if (TextUtils.isEmpty(password)) {
      mView.setErrText("请输入验证码");
      mView.enableLogin();
    } else if (password.length() < 6) {
      mView.setErrText("验证码错误");
      mView.enableLogin();
    } else {
      // The model hashes the password before the request, so the plain password passed here never
      // reaches the API call.
      mModel.login(phone, password,
          new PasswordLoginContract.RegisterCallBack() {
            @Override
            public void onSuccess(String message) {
              mView.finishViewContext();
              mView.toastMsg(message);
              mView.toHomePage();
            }
            
            @Override
            public void onFail(int code, String message) {
              mView.toastMsg(message);
              mView.enableLogin();
            }
          });
    }
  }
  
  @Override
  public void start() {
  
  }
}
