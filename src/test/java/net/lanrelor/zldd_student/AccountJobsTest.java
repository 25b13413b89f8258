/*
 * Drives the account screens end to end under Robolectric against the backend inherited from
 * AppTest. The tests cover password and SMS-code sign-in, sign-up with nickname, password and
 * grade, profile and settings changes, logout, and Home's tab switching. Each test starts with
 * AppDriver.launch and follows the screens with AppDriver.next. It checks both what the UI shows
 * and the user records the backend holds. passwordLogin and tab are static so other test classes
 * can reuse them, as LessonJobsTest's helper is used here.
 */
package net.lanrelor.zldd_student;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.lanrelor.zldd_student.base.UserSession;
import net.lanrelor.zldd_student.ui.changegrade.ChangeGradeActivity;
import net.lanrelor.zldd_student.ui.login.LoginActivity;
import net.lanrelor.zldd_student.ui.passwordlogin.PasswordLoginActivity;
import net.lanrelor.zldd_student.ui.setinitpassword.SetInitPasswordActivity;
import net.lanrelor.zldd_student.ui.setting.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTest {

    /**
     * These must match the user the backend seeds. The user tab test expects this number masked to
     * its first three and last four digits.
     */
    static final String PHONE = "13800000001";
    static final String PASSWORD = "secret123";

    /** Signs in the seeded user from the start with a password; returns Home. */
    static Activity passwordLogin() {
        // With no stored session the launch shows the login screen, and the register link there
        // leads to password login.
        Activity login = AppDriver.launch();
        click(login, R.id.tv_login_register_link);
        Activity passwordLogin = AppDriver.next(login);
        type(passwordLogin, R.id.et_password_login_username, PHONE);
        type(passwordLogin, R.id.et_password_login_password, PASSWORD);
        click(passwordLogin, R.id.btn_password_login);
        // The screen opened after a successful sign-in, which the first test checks is Home.
        return AppDriver.next(passwordLogin);
    }

    /** Shows a Home tab and returns its fragment once its view is there. */
    static Fragment tab(Activity home, int item, String tag) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        // A one-element array lets the lambda hand out the fragment it found, because lambdas can
        // only capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        // The test waits for both the tag lookup and the view, because a fragment can be
        // registered before its onCreateView has run.
        AppDriver.waitFor(() -> (shown[0] = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getView() != null);
        return shown[0];
    }

    static String sha256(String text) throws Exception {
        // BigInteger drops leading zeros, so "%064x" pads back to 64 hex digits; signum 1 keeps
        // the digest positive. This matches the passwordHash the backend stores, so tests compare
        // hashes, not plain text.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))));
    }

    private JSONObject user(String phone) {
        // This is the backend's live record, so assertions see what the app's requests changed.
        return backend.users.get(phone);
    }

    @Test
    public void passwordLoginOpensHomeAndTheSessionIsKept() {
        assertEquals(HomeActivity.class, passwordLogin().getClass());
        // A second launch goes straight to Home, which shows the session was stored and reused.
        assertEquals(HomeActivity.class, AppDriver.launch().getClass());
    }

    @Test
    public void aPhoneWithATrailingSpaceLeavesLoginUsable() {
        // 11 characters pass the screen's check; the presenter rejects the 10 left after trimming.
        Activity login = AppDriver.launch();
        type(login, R.id.et_login_username, "1380000000 ");
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号", text(login, R.id.tv_login_err_text));
        // After the rejection the button must be enabled again, so the user can correct the
        // number.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        click(login, R.id.tv_login_register_link);
        Activity passwordLogin = AppDriver.next(login);
        type(passwordLogin, R.id.et_password_login_username, "1380000000 ");
        type(passwordLogin, R.id.et_password_login_password, PASSWORD);
        click(passwordLogin, R.id.btn_password_login);
        assertEquals("请输入正确的手机号", text(passwordLogin, R.id.tv_password_login_err_text));
        assertTrue(passwordLogin.findViewById(R.id.btn_password_login).isEnabled());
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
        // Here the fields pass the screen's checks, so the message comes from the server's reply.
        waitForToast("手机号或密码错误");
    }

    @Test
    public void smsCodeSignsUpANewUserWhoSetsPasswordAndGrade() throws Exception {
        String phone = "13900000002";
        Activity login = AppDriver.launch();
        type(login, R.id.et_login_username, phone);
        click(login, R.id.btn_login_request_code);
        waitForToast("已发送");
        // The test reads the code the backend issued for this phone, so no SMS needs to be caught.
        String code = backend.data("accounts").getJSONObject("codes").getString(phone);

        // The wrong code always differs from the issued one: if the issued code is 000000, 000001
        // is typed instead.
        type(login, R.id.et_login_password, code.equals("000000") ? "000001" : "000000");
        click(login, R.id.btn_login);
        waitForToast("验证码不正确");
        type(login, R.id.et_login_password, code);
        click(login, R.id.btn_login);
        Activity setPassword = AppDriver.next(login);
        assertEquals(SetInitPasswordActivity.class, setPassword.getClass());

        // The nickname contains a space, and the assertion below expects it stored without one.
        type(setPassword, R.id.et_set_password_nickname, "王 芳");
        type(setPassword, R.id.et_set_password_password, "abc12345");
        click(setPassword, R.id.btn_set_password_submit);
        Activity grade = AppDriver.next(setPassword);
        assertEquals(ChangeGradeActivity.class, grade.getClass());
        assertEquals("王芳", user(phone).getString("username"));
        // The backend keeps only the SHA-256 hex of the new password.
        assertEquals(sha256("abc12345"), user(phone).getString("passwordHash"));

        click(grade, R.id.cl_change_grade_phase);
        pickFromPopup("小学");
        click(grade, R.id.cl_change_grade_grade);
        pickFromPopup("小三");
        click(grade, R.id.btn_change_grade_submit);
        assertEquals(HomeActivity.class, AppDriver.next(grade).getClass());
        // These are the exact values the backend recorded for the two popup choices.
        assertEquals(1, user(phone).getInt("phase"));
        assertEquals(3, user(phone).getInt("grade"));
        assertEquals("63", user(phone).getString("phaseStructure"));
    }

    @Test
    public void userTabShowsTheProfileChangesGradeAndPasswordAndLogsOut() throws Exception {
        Activity home = passwordLogin();
        View user = tab(home, R.id.navigation_user, "frag_tag_user").getView();
        // The profile loads asynchronously, so the test waits for the name before reading the
        // other fields.
        AppDriver.waitFor(() -> text(user, R.id.tv_user_username).equals("李明"));
        assertEquals("138****0001", text(user, R.id.tv_user_mask_phone));
        assertEquals("初二", text(user, R.id.tv_user_menu_grade_val));

        user.findViewById(R.id.cl_user_menu_grade).performClick();
        Activity grade = AppDriver.next(home);
        // The test waits for the grade screen to show the user's current phase before changing it.
        AppDriver.waitFor(() -> text(grade.getWindow().getDecorView(), R.id.tv_change_grade_phase_val).equals("初中"));
        click(grade, R.id.cl_change_grade_phase);
        pickFromPopup("高中");
        click(grade, R.id.cl_change_grade_grade);
        pickFromPopup("高二");
        click(grade, R.id.btn_change_grade_submit);
        waitForToast("操作成功");
        assertEquals(11, user(PHONE).getInt("grade"));
        // For this choice the stored phaseStructure is empty, unlike the sign-up case.
        assertEquals("", user(PHONE).getString("phaseStructure"));

        user.findViewById(R.id.cl_user_menu_pswd).performClick();
        Activity password = AppDriver.next(home);
        type(password, R.id.et_set_password_password, "12345678");
        click(password, R.id.btn_set_password_submit);
        // An all-digit password is refused with a toast; only the second attempt changes the
        // stored hash.
        waitForToast("密码不能是纯数字");
        type(password, R.id.et_set_password_password, "new-secret");
        click(password, R.id.btn_set_password_submit);
        waitForToast("修改成功");
        assertEquals(sha256("new-secret"), user(PHONE).getString("passwordHash"));

        user.findViewById(R.id.btn_user_logout).performClick();
        assertEquals(LoginActivity.class, AppDriver.next(home).getClass());
        // Logging out must also clear the stored session, not just change the screen.
        assertFalse(UserSession.isLogin());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOut() {
        Activity home = passwordLogin();
        // The reset makes the backend forget the session the app holds. Opening the user tab must
        // then send the user to login and clear the session.
        backend.reset();
        tab(home, R.id.navigation_user, "frag_tag_user");
        assertEquals(LoginActivity.class, AppDriver.next(home).getClass());
        waitForToast("身份信息失效，请重新登录");
        assertFalse(UserSession.isLogin());
    }

    @Test
    public void homeShowsOneTabAtATime() {
        Activity home = passwordLogin();
        // The bar highlights the tab Home shows at start: the courses.
        assertEquals(R.id.navigation_market, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
        // At start the courses fragment is attached.
        assertFalse(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("frag_tag_courses").isDetached());
        Fragment schedule = tab(home, R.id.navigation_schedule, "frag_tag_schedule");
        FragmentActivity activity = (FragmentActivity) home;
        assertTrue(schedule.isAdded() && !schedule.isDetached());
        // Switching detaches the other tabs rather than removing them, so they stay in the
        // fragment manager under their tags.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("frag_tag_courses").isDetached());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("frag_tag_user").isDetached());
    }

    @Test
    public void homeRecreatedKeepsOneSetOfTabs() {
        passwordLogin();
        // A second Home is built directly and reuses the session stored by passwordLogin.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        tab(home.get(), R.id.navigation_schedule, "frag_tag_schedule");
        // As after a rotation: the fragment manager brings back the four tabs it held.
        home.recreate();
        StringWriter held = new StringWriter();
        home.get().getSupportFragmentManager().dump("", null, new PrintWriter(held), null);
        // split with limit -1 keeps trailing empty parts, so the count equals the number of tag
        // occurrences. Four means recreation restored the tabs without adding a second set.
        assertEquals(4, held.toString().split("mTag=frag_tag_", -1).length - 1);
        // Only one tab view sits in the container after recreation.
        assertEquals(1, ((ViewGroup) home.get().findViewById(R.id.main_fragment_container)).getChildCount());
    }

    @Test
    public void settingsShowThePhaseWhenTheServerListsNone() throws Exception {
        // A phase reply without its list.
        backend.route("student_all_phase", false, call -> new JSONObject().put("currentPhase", call.user.optInt("phase")));
        // The route is replaced before sign-in, so every phase request in this test gets the reply
        // without a list.
        Activity home = passwordLogin();
        tab(home, R.id.navigation_schedule, "frag_tag_schedule").getView()
                .findViewById(R.id.tv_home_schedule_username).performClick();
        Activity settings = AppDriver.next(home);
        // The settings screen must still show the current phase taken from currentPhase.
        AppDriver.waitFor(() -> text(settings.getWindow().getDecorView(), R.id.tv_settings_phase).equals("初中"));
    }

    @Test
    public void settingsListPhasesSwitchOneAndLogOut() throws Exception {
        Activity home = passwordLogin();
        View schedule = tab(home, R.id.navigation_schedule, "frag_tag_schedule").getView();
        schedule.findViewById(R.id.tv_home_schedule_username).performClick();
        Activity settings = AppDriver.next(home);
        assertEquals(SettingActivity.class, settings.getClass());
        AppDriver.waitFor(() -> text(settings.getWindow().getDecorView(), R.id.tv_settings_phase).equals("初中"));

        click(settings, R.id.tv_settings_phase);
        pickFromPopup("高中");
        waitForToast("切换成功");
        AppDriver.waitFor(() -> text(settings.getWindow().getDecorView(), R.id.tv_settings_phase).equals("高中"));
        // Choosing this phase stores 3, where the sign-up choice stored 1.
        assertEquals(3, user(PHONE).getInt("phase"));

        click(settings, R.id.btn_logout);
        assertEquals(LoginActivity.class, AppDriver.next(settings).getClass());
        assertFalse(UserSession.isLogin());
    }

    @Test
    public void manualOpensFromLessonHome() throws Exception {
        // The lesson is opened through LessonJobsTest's helper from the signed-in Home.
        Activity lesson = LessonJobsTest.openLesson(passwordLogin(), "一次函数的图像与性质");
        click(lesson, R.id.tv_lesson_home_help);
        Activity manual = AppDriver.next(lesson);
        WebView page = manual.findViewById(R.id.wv_manual);
        // The manual is loaded from the app's bundled assets, not from the network.
        assertEquals("file:///android_asset/manual/index.html", shadowOf(page).getLastLoadedUrl());
        // open throws IOException if the asset is missing, so this line fails the test when the
        // page is not packaged.
        manual.getAssets().open("manual/index.html").close();
    }
}
