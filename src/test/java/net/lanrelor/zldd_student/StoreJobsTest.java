package net.lanrelor.zldd_student;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void courseDetailAddsToCartAndBuysAtOnce() {
        home = AccountJobsTest.passwordLogin();
        Activity detail = courseDetail(2);
        AppDriver.waitFor(() -> text(detail, R.id.tv_course_detail_price).equals("¥199.00"));
        assertEquals("立即报名", text(detail, R.id.tv_course_detail_purchase));
        click(detail, R.id.tv_course_detail_add_to_cart);
        AppDriver.waitFor(() -> text(detail, R.id.tv_course_detail_cart).equals("1"));
        Activity other = courseDetail(1);
        click(other, R.id.tv_course_detail_purchase);
        Activity cart = AppDriver.next(other);
        assertEquals("初二英语·阅读提升", text(row(cart, R.id.rv_cart_detail_items, 1, 2), R.id.tv_cart_item_title));
    }

    @Test
    public void aBoughtCourseIsSignedUpAndNotAddedAgain() {
        home = AccountJobsTest.passwordLogin();
        Activity detail = courseDetail(0);
        AppDriver.waitFor(() -> text(detail, R.id.tv_course_detail_purchase).equals("已报名"));
        click(detail, R.id.tv_course_detail_add_to_cart);
        waitForToast("已购买过本课程");
        click(detail, R.id.tv_course_detail_purchase);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cartDeletesAppliesAPromoCodeAndChecksOut() {
        Activity cart = cartWith(1, 2);
        View second = row(cart, R.id.rv_cart_detail_items, 1, 2);
        assertEquals("¥558.00", text(cart, R.id.tv_cart_detail_total_val_1));
        assertEquals("¥498.00", text(cart, R.id.tv_cart_detail_final_val));
        second.findViewById(R.id.iv_cart_item_delete).performClick();
        row(cart, R.id.rv_cart_detail_items, 0, 1);
        assertEquals("¥299.00", text(cart, R.id.tv_cart_detail_final_val));

        click(cart, R.id.tv_cart_detail_input_promo_code);
        type(cart, R.id.et_cart_detail_code, "NOPE1");
        assertFalse(cart.findViewById(R.id.btn_cart_detail_use_code).isEnabled());
        type(cart, R.id.et_cart_detail_code, "NOPE12");
        click(cart, R.id.btn_cart_detail_use_code);
        waitForToast("优惠码无效");
        type(cart, R.id.et_cart_detail_code, "ZLDD80");
        click(cart, R.id.btn_cart_detail_use_code);
        waitForToast("已使用优惠码 ZLDD80");
        AppDriver.waitFor(() -> text(cart, R.id.tv_cart_detail_final_val).equals("¥239.20"));

        click(cart, R.id.tv_cart_detail_submit);
        Activity pay = AppDriver.next(cart);
        AppDriver.waitFor(() -> text(pay, R.id.tv_pay_order_total).equals("应付金额：¥239.20"));
    }

    @Test
    public void checkoutIsRefusedWhenThePriceChanged() throws Exception {
        Activity cart = cartWith(1);
        row(cart, R.id.rv_cart_detail_items, 0, 1);
        synchronized (backend) {
            backend.data("store").getJSONArray("courses").getJSONObject(1).put("price", 25900);
        }
        click(cart, R.id.tv_cart_detail_submit);
        Activity pay = AppDriver.next(cart);
        waitForToast("订单金额已变化，请刷新后重试");
        assertTrue(pay.isFinishing());
    }

    /** Opens the course detail of the course tab's row. */
    private Activity courseDetail(int position) {
        row(home, R.id.rv_home_courses_courses, position, 3).performClick();
        return AppDriver.next(home);
    }

    /** Signs in, adds the course tab's rows to the cart and opens the cart from the last detail. */
    private Activity cartWith(int... positions) {
        home = AccountJobsTest.passwordLogin();
        Activity detail = null;
        for (int i = 0; i < positions.length; i++) {
            Activity d = detail = courseDetail(positions[i]);
            String count = String.valueOf(i + 1);
            click(d, R.id.tv_course_detail_add_to_cart);
            AppDriver.waitFor(() -> text(d, R.id.tv_course_detail_cart).equals(count));
        }
        click(detail, R.id.cl_course_detail_cart);
        return AppDriver.next(detail);
    }

    /** Waits for a list to hold this many rows, scrolls to one and returns its view. */
    private static View row(Activity activity, int listId, int position, int count) {
        RecyclerView list = activity.findViewById(listId);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.scrollToPosition(position);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
