package net.lanrelor.zldd_student;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import net.lanrelor.zldd_student.base.CommonApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that drive the app against the backend stand-in, which starts afresh from its
 * data files for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public abstract class AppTest {

    protected final Backend backend = Backend.start();

    @Before
    public void freshState() {
        backend.reset();
        CommonApi.clearCookies();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
