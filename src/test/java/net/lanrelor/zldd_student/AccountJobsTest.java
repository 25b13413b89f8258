package net.lanrelor.zldd_student;

import android.app.Activity;

import net.lanrelor.zldd_student.ui.login.LoginActivity;
import net.lanrelor.zldd_student.ui.passwordlogin.PasswordLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountJobsTest extends AppTest {

    static final String PHONE = "13800000001";
    static final String PASSWORD = "secret123";

    /** Signs in the seeded user from the start with a password; returns Home. */
    static Activity passwordLogin() {
        Activity login = AppDriver.launch();
        click(login, R.id.tv_login_register_link);
        Activity passwordLogin = AppDriver.next(login);
        type(passwordLogin, R.id.et_password_login_username, PHONE);
        type(passwordLogin, R.id.et_password_login_password, PASSWORD);
        click(passwordLogin, R.id.btn_password_login);
        return AppDriver.next(passwordLogin);
    }

    @Test
    public void passwordLoginOpensHomeAndTheSessionIsKept() {
        assertEquals(HomeActivity.class, passwordLogin().getClass());
        assertEquals(HomeActivity.class, AppDriver.launch().getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity login = AppDriver.launch();
        click(login, R.id.tv_login_register_link);
        Activity passwordLogin = AppDriver.next(login);
        assertEquals(PasswordLoginActivity.class, passwordLogin.getClass());
        type(passwordLogin, R.id.et_password_login_username, PHONE);
        type(passwordLogin, R.id.et_password_login_password, "wrong-password");
        click(passwordLogin, R.id.btn_password_login);
        waitForToast("手机号或密码错误");
    }
}
