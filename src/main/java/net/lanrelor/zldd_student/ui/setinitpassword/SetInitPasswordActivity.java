/*
 * Lets a user set a password, and in registration mode also a nickname, then sends them through
 * the v2 API. The mode comes from the launching intent. It decides the title, whether the nickname
 * row shows, whether a nickname is sent and where success leads. Submission checks the length and
 * that the password is not all digits, hashes it with SHA-256 into lowercase hex, and posts only
 * the hash. Failed requests are counted per activity instance, and the third failure moves on as
 * if the request had succeeded.
 */
package net.lanrelor.zldd_student.ui.setinitpassword;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.changegrade.ChangeGradeActivity;

import org.json.JSONObject;

public class SetInitPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values passed as the "mode" extra; any other value gets the registration title, but neither
     * the initData switch nor the submit switch acts on it.
     */
    public static final int MODE_REGISTER = 1;
    public static final int MODE_UPDATE_PASSWORD = 2;

    private ConstraintLayout clNickname;
    private ConstraintLayout clPassword;
    private EditText etNickname;
    private EditText etPassword;
    private Button btnSubmit;

    private int mode;

    /**
     * Counts failed setPassword responses since this activity was created; it is never reset, so
     * failures from separate submits add up.
     */
    private int fails = 0;

    @Override
    protected void bindViewInstance() {
        clNickname = findViewById(R.id.cl_set_password_nickname);
        clPassword = findViewById(R.id.cl_set_password_password);
        etNickname = findViewById(R.id.et_set_password_nickname);
        etPassword = findViewById(R.id.et_set_password_password);
        btnSubmit = findViewById(R.id.btn_set_password_submit);
    }

    @Override
    protected void getFromIntent() {
        // Falls back to MODE_REGISTER when the extra is absent.
        mode = getIntent().getIntExtra("mode", MODE_REGISTER);
    }

    public static void actionStart(Context context, int mode) {
        Intent intent = new Intent(context, SetInitPasswordActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void setLayoutContentView() {
        // Reads mode, so getFromIntent must already have run; only the update mode gets a back
        // button.
        if (mode == MODE_UPDATE_PASSWORD) {
            showActionBarBackBtn();
            setActionBarTitle("修改密码");
        } else {
            setActionBarTitle("用户设置");
        }
        setContentView(R.layout.activity_set_password);
    }

    @Override
    protected void setListener() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {
        // The nickname row is hidden in update mode because that path never reads etNickname.
        switch (mode) {
            case MODE_REGISTER:
                clNickname.setVisibility(View.VISIBLE);
                break;
            case MODE_UPDATE_PASSWORD:
                clNickname.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_password_submit:
                submit();
                break;
        }
    }

    @Override
    public void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    public void submit() {
        // Checks run in order and stop at the first failure, so "12345" reports the length rule,
        // not the all-digits rule.
        String password = etPassword.getText().toString();
        if (password.length() < 6) {
            toast("密码长度不能小于6位");
            return;
        }
        if (isNumbers(password)) {
            toast("密码不能是纯数字");
            return;
        }
        try {
            // Hashing happens before the mode switch, so a hashing exception is caught below for
            // both modes.
            String passwordHash = SetInitPasswordActivity.hashPassword(password);
            switch (mode) {
                case MODE_REGISTER:
                    // check nick name
                    String name = etNickname.getText().toString()
                            .replaceAll(" ", ""); // remove all spaces
                    // Only ASCII spaces are stripped, so " a " becomes "a" and is rejected, while
                    // "a b" becomes "ab" and passes.
                    if (name.length() < 2) {
                        toast("昵称长度不能小于2");
                        return;
                    }

                    CommonApi.clientV2().setPassword(name, passwordHash).enqueue(ApiClient.callback(new ApiCallBack() {
                        @Override
                        public void onSuccess(int code, String msg, JSONObject data) {
                            toast("设置成功");
                            ChangeGradeActivity.actionStart(SetInitPasswordActivity.this,
                                    ChangeGradeActivity.MODE_REGISTER);
                            finish();
                        }

                        @Override
                        public void onFail(int code, String msg, JSONObject errors) {
                            fails++;
                            toast("错误，请稍后重试");
                            // On the third counted failure, registration continues to the grade
                            // screen in registration mode anyway.
                            if (fails >= 3) {
                                ChangeGradeActivity.actionStart(SetInitPasswordActivity.this,
                                        ChangeGradeActivity.MODE_REGISTER);
                                finish();
                            }
                        }
                    }));
                    break;
                case MODE_UPDATE_PASSWORD:
                    CommonApi.clientV2().setPassword("", passwordHash).enqueue(ApiClient.callback(new ApiCallBack() {
                        @Override
                        public void onSuccess(int code, String msg, JSONObject data) {
                            toast("修改成功");
                            finish();
                        }

                        @Override
                        public void onFail(int code, String msg, JSONObject errors) {
                            fails++;
                            toast("错误，请稍后重试");
                            // In update mode the third failure just closes the screen.
                            if (fails >= 3) {
                                finish();
                            }
                        }
                    }));
                    break;
            }
        } catch (Exception e) {
            // Covers hashing and call-building errors thrown here; network failures arrive later
            // through onFail instead.
            toast("应用错误，请稍后重试");
        }
    }

    /**
     * SHA-256 yields 32 bytes, so the format width is 64. BigInteger with signum 1 reads the bytes
     * as unsigned, and the zero padding restores leading zeros it would drop: a digest starting
     * 0x0A gives "0a..." rather than "a...". The uppercase X output is lowercased afterwards.
     */
    private static String hashPassword(String password) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        byte[] bytes = digest.digest(password.getBytes("UTF-8"));

        return String.format("%0" + (bytes.length * 2) + "X", new BigInteger(1, bytes))
                .toLowerCase();
    }

    /**
     * Returns true for null and for an empty string, since the loop finds no non-digit;
     * Character.isDigit also accepts non-ASCII digits such as full-width ones.
     */
    public static boolean isNumbers(String str) {
        if (str == null) return true;
        int s = 0, e = str.length();
        for (int i = s; i < e; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
