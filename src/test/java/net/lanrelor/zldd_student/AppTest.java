/*
 * Base for Robolectric tests that run the app against a local backend. Each test instance starts
 * its own Backend, and before every test the backend is reset to its data files and the app's
 * cookies are cleared. Subclasses drive screens through the static helpers: they find views by id,
 * act on them or read their text, and wait on the main looper through AppDriver.
 */
package net.lanrelor.zldd_student;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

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

    /**
     * JUnit builds a new instance for each test method, so every test gets its own backend here.
     */
    protected final Backend backend = Backend.start();

    @Before
    public void freshState() {
        // Both steps run before every test, so no server data and no session cookie carries over
        // from an earlier test.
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

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the item with this title in the popup menu that shows last. */
    protected static void pickFromPopup(String title) {
        // The condition is already true, so this only idles the main looper once. That lets the
        // popup asked for by a preceding click attach before the window views are read.
        AppDriver.waitFor(() -> true);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is taken as the newest popup. findList returns null when it holds
        // no ListView, and the next line would then fail.
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list, i, i);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The loop runs only for ViewGroups, depth first, so a leaf that is not a list ends its
        // branch with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
