/*
 * Login screen that uses a phone number and an SMS code. Clicks are checked for format here and
 * then handed to the presenter. The presenter calls back through the View methods to toggle the
 * buttons, show errors and toasts, run the resend countdown and leave for the next screen. Typing
 * in either field hides the error text, and back must be pressed twice within two seconds to close
 * the app.
 */
package net.lanrelor.zldd_student.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.passwordlogin.PasswordLoginActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.View {

    private static final String TAG = "LoginActivity";

    private EditText etUsername, etCode;
    private TextView tvRegister, tvErrText;
    private Button btnLogin, btnRequestCode;

    /**
     * Holds the one running resend countdown; each new countdown cancels the old one, and
     * onDestroy cancels it too.
     */
    private CountDownTimer timer = null;

    private LoginContract.Presenter mPresenter;

    /**
     * Volatile because ResetExitTriggerThread clears it from a background thread while the UI
     * thread reads it.
     */
    private volatile boolean exitTrigger = false;

    @Override
    protected void getFromIntent() {
    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void bindViewInstance() {
        etUsername = findViewById(R.id.et_login_username);
        etCode = findViewById(R.id.et_login_password);
        tvErrText = findViewById(R.id.tv_login_err_text);

        btnLogin = findViewById(R.id.btn_login);
        btnRequestCode = findViewById(R.id.btn_login_request_code);
        tvRegister = findViewById(R.id.tv_login_register_link);
    }

    @Override
    protected void setListener() {
        btnLogin.setOnClickListener(this);
        btnRequestCode.setOnClickListener(this);
        etUsername.addTextChangedListener(new InputTextWatcher(this));
        etCode.addTextChangedListener(new InputTextWatcher(this));
        tvRegister.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // mPresenter is null until setPresenter runs, so start must come after it.
        finishOthers();
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void enableLogin() {
        btnLogin.setEnabled(true);
    }

    @Override
    public void disableLogin() {
        btnLogin.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The length test runs first, so charAt(0) is never reached on an empty field;
                // "12345678901" passes, while "22345678901" fails on its first digit.
                if (etUsername.getText().toString().length() != 11 ||
                        etUsername.getText().toString().charAt(0) != '1') {
                    toastMsg("手机号格式有误");
                    return;
                }
                // Exactly six characters are required here; the presenter checks the code again.
                if (etCode.getText().toString().length() != 6) {
                    toastMsg("验证码错误");
                    return;
                }
                // Disabled before the request so a second tap cannot send a second login; the
                // presenter re-enables it on any failure.
                disableLogin();
                mPresenter.doLogin(etUsername.getText().toString().trim(),
                        etCode.getText().toString());
                break;
            case R.id.btn_login_request_code:
                if (etUsername.getText().toString().length() != 11 ||
                        etUsername.getText().toString().charAt(0) != '1') {
                    toastMsg("手机号格式有误");
                    return;
                }
                mPresenter.requestCode(etUsername.getText().toString());
                break;
            case R.id.tv_login_register_link:
                // Opens the password login screen and closes this one.
                PasswordLoginActivity.actionStart(this);
                finish();
                break;
        }
    }

    @Override
    public void setErrText(String errText) {
        tvErrText.setText(errText);
        tvErrText.setVisibility(View.VISIBLE);
    }

    @Override
    public void toastMsg(String msg) {
        // Empty messages are dropped, so a failure that carries an empty server message shows no
        // toast.
        if (msg.length() > 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void disableCodeBtn() {
        btnRequestCode.setEnabled(false);
    }

    @Override
    public void disableCodeBtnCountdown() {
        if (null != timer) timer.cancel();
        // Runs 60 s with ticks every 10 ms, and the shown seconds are rounded up: 59,990 ms left
        // shows 60, and 1 ms shows 1. The button stays disabled from disableCodeBtn until
        // onFinish.
        timer = new CountDownTimer(60000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (Math.ceil((double) millisUntilFinished / 1000));
                btnRequestCode.setText(seconds + " 秒后重新获取");
            }

            @Override
            public void onFinish() {
                btnRequestCode.setText(R.string.login_hint_send_code);
                btnRequestCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would go on touching this finished screen.
        if (null != timer) timer.cancel();
    }

    @Override
    public void cancelCodeBtnDisabling() {
        // Used when the code request fails: it stops any countdown and restores the button at
        // once.
        if (null != timer) timer.cancel();
        btnRequestCode.setText(R.string.login_hint_send_code);
        btnRequestCode.setEnabled(true);
    }

    /**
     * Called on every edit through InputTextWatcher.
     */
    private void unsetErrText() {
        tvErrText.setVisibility(View.GONE);
        tvErrText.setText("");
    }

    public static void jumpTo(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setPresenter() {
        mPresenter = new LoginPresenter(this);
    }

    @Override
    public void finishViewContext() {
        finish();
    }

    @Override
    public void focusCode() {
        etCode.requestFocus();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called for back, so attemptExit replaces the normal back action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            attemptExit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The first press shows a hint and arms exitTrigger for two seconds; a second press in that
     * window finishes and ends the process with System.exit(0).
     */
    public void attemptExit() {
        if (exitTrigger) {
            finish();
            System.exit(0);
        } else {
            Toast.makeText(getApplicationContext(), R.string.hint_click_twice_to_exit, Toast.LENGTH_SHORT).show();

            exitTrigger = true;
            new Thread(new ResetExitTriggerThread()).start();
        }
    }

    /**
     * Sleeps two seconds and then disarms exitTrigger; if it is interrupted, the trigger stays
     * armed.
     */
    private class ResetExitTriggerThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
                exitTrigger = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the activity explicitly; only onTextChanged acts, hiding the error on any change to
     * either field.
     */
    private static class InputTextWatcher implements TextWatcher {
        private LoginActivity activity;

        InputTextWatcher(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            activity.unsetErrText();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
