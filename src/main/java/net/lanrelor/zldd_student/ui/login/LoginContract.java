/*
 * Ties the SMS-code login screen to its presenter and model. The presenter validates input, sends
 * requests and drives the view through the View methods. The model reports login through
 * CommonCallback with the response data. LoginCallBack carries the server message of a code
 * request, or a failure status and message.
 */
package net.lanrelor.zldd_student.ui.login;

import android.content.Context;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

public class LoginContract {

    public LoginContract() {
    }

    interface View extends BaseView<Presenter> {
        void enableLogin();

        void disableLogin();

        void setErrText(String errText);

        void toastMsg(String msg);

        void disableCodeBtn();

        void disableCodeBtnCountdown();

        void cancelCodeBtnDisabling();

        void focusCode();

        void finishViewContext();

        Context getViewContext();
    }

    interface Presenter extends BasePresenter {
        void requestCode(String username);

        void doLogin(String username, String code);

        void start();
    }

    interface Model extends BaseModel {
        void login(String username, String code, CommonCallback callBack);
    }

    interface LoginCallBack {
        void onSuccess(String msg);

        void onFail(int status, String msg);
    }
}
