/*
 * Validates login input and drives the login screen through its View methods. requestCode disables
 * the code button before asking the model, then starts the resend countdown on success or restores
 * the button on failure. doLogin checks the phone and code again and sends them. On success it
 * opens either initial password setup or home, then closes the login screen.
 */
package net.lanrelor.zldd_student.ui.login;

import android.text.TextUtils;

import net.lanrelor.zldd_student.HomeActivity;
import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.ui.setinitpassword.SetInitPasswordActivity;

import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {

    private boolean canRequestCode = true;

    private LoginContract.View mView;
    private LoginModel mModel;

    public LoginPresenter(LoginContract.View view) {
        mView = view;
        mModel = new LoginModel();
    }

    @Override
    public void requestCode(String username) {
        // Disabled before the request, so repeated taps send nothing until the result comes back.
        mView.disableCodeBtn();
        canRequestCode = false;
        mModel.requestCode(username, new LoginContract.LoginCallBack() {
            @Override
            public void onSuccess(String msg) {
                // The button stays disabled; the countdown re-enables it after 60 seconds.
                mView.disableCodeBtnCountdown();
                mView.toastMsg("已发送");
                mView.focusCode();
            }

            @Override
            public void onFail(int status, String msg) {
                mView.cancelCodeBtnDisabling();
                mView.toastMsg(msg);
            }
        });
    }

    @Override
    public void doLogin(String username, String code) {
        // The view disabled the login button before calling, so each early return and the failure
        // callback re-enable it; only success leaves it off, because the screen closes.
        if (TextUtils.isEmpty(username)) {
            mView.setErrText("请输入手机号");
            mView.enableLogin();
            return;
        }
        // Only a minimum length is checked here; the view has already required 11 characters
        // starting with 1.
        if (username.length() < 11) {
            mView.setErrText("请输入正确的手机号");
            mView.enableLogin();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            mView.setErrText("请输入验证码");
            mView.enableLogin();
            return;
        }
        if (code.length() < 6) {
            mView.setErrText("验证码错误");
            mView.enableLogin();
            return;
        }

        mModel.login(username, code, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {

                // If "NewUser" is true, opens SetInitPasswordActivity in MODE_REGISTER; otherwise
                // opens home. A missing field counts as false.
                if (data.optBoolean("NewUser")) {
                    SetInitPasswordActivity.actionStart(mView.getViewContext(), SetInitPasswordActivity.MODE_REGISTER);
                } else {
                    HomeActivity.actionStart(mView.getViewContext());
                }

                // Runs after either screen has started, so in both cases the login screen is
                // finished.
                mView.finishViewContext();
            }

            @Override
            public void onFail(int code, String msg) {
                // Shows the server message; an empty one shows nothing because toastMsg drops it.
                mView.toastMsg(msg);
                mView.enableLogin();
            }
        });
    }

    @Override
    public void start() {
    }
}
