/*
 * Login screen that takes a phone number and password, checks their format locally, and passes
 * them to a PasswordLoginPresenter whose callbacks drive the login button state, the error text,
 * toasts and navigation to the home page. Editing either field hides the error text through
 * InputTextWatcher. The back key uses a press-twice-to-exit scheme: the first press arms
 * exitTrigger, and a background thread clears it again after two seconds. setListener uses the
 * views that bindViewInstance assigns, and doLogin needs the presenter that initData creates, so
 * those hooks must run before any click is handled.
 */
package net.lanrelor.zldd_student.ui.passwordlogin;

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

import net.lanrelor.zldd_student.HomeActivity;
import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.login.LoginActivity;

public class PasswordLoginActivity extends BaseActivity implements
    View.OnClickListener, PasswordLoginContract.View {
  private static final String TAG = "PasswordLoginActivity";
  
  private EditText etPhone;
  private EditText etPassword;
  private TextView tvErrText;
  private Button btnLogin;
  private TextView tvLogin;
  
  private PasswordLoginContract.Presenter mPresenter;
  
  /**
   * Volatile because ResetExitTriggerThread clears it from a background thread while attemptExit
   * reads it on the UI thread.
   */
  private volatile boolean exitTrigger = false;
  private CountDownTimer timer = null;
  
  @Override
  protected void getFromIntent() {
    
  }
  
  @Override
  protected void bindViewInstance() {
    etPhone = findViewById(
        R.id.et_password_login_username);
    etPassword = findViewById(
        R.id.et_password_login_password);
    tvErrText = findViewById(
        R.id.tv_password_login_err_text);
    btnLogin = findViewById(R.id.btn_password_login);
    tvLogin = findViewById(
        R.id.tv_password_login_vericode_login_link);
    
  }
  
  @Override
  protected void setLayoutContentView() {
    setContentView(R.layout.activity_password_login);
  }
  
  @Override
  protected void setListener() {
    // The login button and the verification-code link share this activity as click listener, and
    // onClick tells them apart by view id.
    btnLogin.setOnClickListener(this);
    
    etPhone.addTextChangedListener(new InputTextWatcher(this));
    etPassword.addTextChangedListener(
        new InputTextWatcher(this));
    
    tvLogin.setOnClickListener(this);
    
  }
  
  @Override
  protected void initData() {
    // The presenter is created here rather than in a field initializer, so mPresenter stays null
    // until initData has run.
    setPresenter();
    mPresenter.start();
  }
  
  @Override
  public Context getViewContext() {
    return null;
  }
  
  @Override
  public void finishViewContext() {
    // do nothing
  }
  
  /**
   * Starts this screen from any Context with no extras, which is why getFromIntent has nothing to
   * read.
   */
  public static void actionStart(Context context) {
    Intent intent = new Intent(context, PasswordLoginActivity.class);
    context.startActivity(intent);
  }
  
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_password_login:
        // Accepts exactly 11 characters starting with '1', for example "1" followed by ten digits;
        // "2" followed by ten digits, or a 10-character number, gets the format toast instead.
        if (etPhone.getText().toString().length() == 11
            && etPhone.getText().toString().charAt(
            0) == '1') {
          // A short password is rejected with a toast before the button is disabled, so the button
          // stays usable.
          if (etPassword.getText().toString().length() < 6) {
            toastMsg("密码长度不能小于6位");
            return;
          }
          // The button is disabled before the request is handed over, so the presenter can turn
          // it back on, both on a rejected input and in its login failure callback.
          disableLogin();
          // Only the phone is trimmed, after the length check: "1234567890 " passes as 11
          // characters but reaches the presenter as 10, which the presenter's length check then
          // rejects.
          mPresenter.doLogin(etPhone.getText().toString().trim(),
              etPassword.getText().toString());
        } else {
          toastMsg("手机号格式有误");
        }
        break;
      
      case R.id.tv_password_login_vericode_login_link:
        LoginActivity.actionStart(this);
        // Finishing here replaces this screen with the verification-code login rather than
        // stacking it.
        finish();
        break;
      
      default:
        break;
    }
  }
  
  private void unsetErrText() {
    tvErrText.setVisibility(View.GONE);
    tvErrText.setText("");
  }
  
  @Override
  public void disableLogin() {
    btnLogin.setEnabled(false);
  }
  
  @Override
  public void enableLogin() {
    btnLogin.setEnabled(true);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      attemptExit();
      // Returning false without calling super skips the default back handling, so the activity
      // only closes through attemptExit.
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  public void attemptExit() {
    if (exitTrigger) {
      finish();
      // finish alone would only close this activity; System.exit then ends the whole process.
      System.exit(0);
    } else {
      Toast.makeText(getApplicationContext(),
          R.string.hint_click_twice_to_exit,
          Toast.LENGTH_SHORT).show();
      exitTrigger = true;
      // If the thread is interrupted during its sleep, exitTrigger stays true and the next back
      // press exits at once.
      new Thread(new ResetExitTriggerThread()).start();
    }
  }
  
  @Override
  public void focusCode() {
    etPassword.requestFocus();
  }
  
  @Override
  public void disableCodeBtn() {
  
  }
  
  @Override
  public void setErrText(String message) {
    tvErrText.setText(message);
    tvErrText.setVisibility(View.VISIBLE);
  }
  
  @Override
  public void toastMsg(String message) {
    // An empty message produces no toast, so callers can pass a server message that may be blank.
    if (message.length() > 0) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT)
          .show();
    }
  }
  
  @Override
  public void disableCodeBtnCountdown() {
    // Cancels the countdown only when a timer has been set, since timer starts as null.
    if (timer != null) {
      timer.cancel();
    }
  }
  
  @Override
  public void cancelCodeBtnDisabling() {
    if (timer != null) {
      timer.cancel();
    }
  }
  
  @Override
  public void toHomePage() {
    HomeActivity.actionStart(this);
    finish();
  }
  
  @Override
  public void setPresenter() {
    mPresenter = new PasswordLoginPresenter(this);
  }
  
  /**
   * Static and given the activity explicitly; one instance is attached to each input field.
   */
  private static class InputTextWatcher implements TextWatcher {
    private PasswordLoginActivity activity;
    
    InputTextWatcher(PasswordLoginActivity activity) {
      this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence,
                                  int i, int i1, int i2) {
    
    }
    
    @Override
    public void onTextChanged(CharSequence charSequence,
                              int i, int i1, int i2) {
      // Any change to either field hides the last error, so a stale message does not stay over
      // corrected input.
      activity.unsetErrText();
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
    
    }
  }
  
  /**
   * Non-static so it can write the enclosing activity's exitTrigger field.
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
}
