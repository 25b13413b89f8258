/*
 * Checks that the launcher, with no session cookie after the reset, leads to the login screen.
 */
package net.lanrelor.zldd_student;

import net.lanrelor.zldd_student.ui.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LauncherTest extends AppTest {

    @Test
    public void launcherLeadsToLoginWithoutSession() {
        assertEquals(LoginActivity.class, AppDriver.launch().getClass());
    }
}
