package net.lanrelor.zldd_student;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StoreJobsTest extends AppTest {

    private Activity home;

    @Test
    public void courseTabListsSubjectsAndCourses() {
        home = AccountJobsTest.passwordLogin();
        TabLayout tabs = home.findViewById(R.id.tl_home_courses_subjects);
        AppDriver.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("英语", tabs.getTabAt(1).getText());
        View row = row(home, R.id.rv_home_courses_courses, 2, 3);
        assertEquals("初二物理·力学入门", text(row, R.id.tv_course_store_item_title));
        assertEquals("¥199.0", text(row, R.id.tv_course_store_item_price));
        assertEquals("¥259.0", text(row, R.id.tv_course_store_item_slashed_price));
    }

    /** Waits for a list to hold this many rows, scrolls to one and returns its view. */
    private static View row(Activity activity, int listId, int position, int count) {
        RecyclerView list = activity.findViewById(listId);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.scrollToPosition(position);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
