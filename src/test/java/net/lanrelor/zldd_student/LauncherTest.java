package net.lanrelor.zldd_student;

import net.lanrelor.zldd_student.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherLeadsToLoginWithoutSession() {
        assertEquals(LoginActivity.class, AppDriver.launch().getClass());
    }
}
