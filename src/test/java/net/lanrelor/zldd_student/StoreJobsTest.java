package net.lanrelor.zldd_student;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import net.lanrelor.zldd_student.wxapi.WXPayEntryActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreJobsTest extends AppTest {

    /**
     * Home activity of the signed-in user. It is set by each test or by cartWith, and must be set
     * before courseRow, courseDetail or orderRow is called.
     */
    private Activity home;

    @Test
    public void courseTabListsTheChosenSubjectsCourses() {
        home = AccountJobsTest.passwordLogin();
        // The first subject's tab is selected as it is added (a tap on it then changes nothing).
        assertEquals("初二数学·函数专题", text(courseRow("数学"), R.id.tv_course_store_item_title));
        View row = courseRow("物理");
        assertEquals("初二物理·力学入门", text(row, R.id.tv_course_store_item_title));
        assertEquals("¥199.0", text(row, R.id.tv_course_store_item_price));
        assertEquals("¥259.0", text(row, R.id.tv_course_store_item_slashed_price));
        assertEquals("初二英语·阅读提升", text(courseRow("英语"), R.id.tv_course_store_item_title));
        assertEquals("初二数学·函数专题", text(courseRow("数学"), R.id.tv_course_store_item_title));
    }

    @Test
    public void teacherAvatarsFromTheWebShowInTheCourseListAndTheCart() throws Exception {
        synchronized (backend) {
            backend.files.put("zhang.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ques_right.png")));
            // Course 2's first teacher points at the served file. Its width is the 48 px that
            // waitForServedImage waits for.
            backend.data("store").getJSONArray("courses").getJSONObject(2).getJSONArray("teachers").getJSONObject(0)
                    .put("Avatar", backend.url() + "/files/zhang.png");
        }
        home = AccountJobsTest.passwordLogin();
        ViewGroup teachers = courseRow("物理").findViewById(R.id.ll_course_store_item_teachers);
        waitForServedImage(teachers.getChildAt(0).findViewById(R.id.iv_teacher1_item_avatar));

        Activity detail = courseDetail("物理");
        click(detail, R.id.tv_course_detail_add_to_cart);
        AppDriver.waitFor(() -> text(detail, R.id.tv_course_detail_cart).equals("1"));
        click(detail, R.id.cl_course_detail_cart);
        // The cart holds this one course; its row shows two teachers, and the first avatar is the
        // served one.
        RecyclerView inCart = row(AppDriver.next(detail), R.id.rv_cart_detail_items, 0, 1).findViewById(R.id.rv_cart_item_teachers);
        AppDriver.waitFor(() -> inCart.getChildCount() == 2);
        waitForServedImage(inCart.getChildAt(0).findViewById(R.id.iv_teacher1_item_avatar));
    }

    @Test
    public void repliesWithoutTeachersOrItemsStillShowTheCourseAndTheEmptyCart() throws Exception {
        // The reply gives one course with no teachers; its Price of 39900 should show as ¥399.0.
        backend.route("store/courses", false, call -> new JSONObject().put("Courses", new JSONArray()
                .put(new JSONObject().put("Id", "c1").put("Subject", 2).put("Title", "初二数学·函数专题").put("Price", 39900))));
        // An empty object stands for a cart reply without items.
        backend.route("store/cart/detail", false, call -> new JSONObject());
        home = AccountJobsTest.passwordLogin();
        View row = courseRow("数学");
        assertEquals("¥399.0", text(row, R.id.tv_course_store_item_price));
        // Without teachers, the course row hides the whole teacher block.
        assertEquals(View.GONE, row.findViewById(R.id.cl_course_store_item_teachers).getVisibility());
        Activity detail = courseDetail("数学");
        click(detail, R.id.cl_course_detail_cart);
        Activity empty = AppDriver.next(detail);
        AppDriver.waitFor(() -> empty.findViewById(R.id.tv_cart_detail_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void courseDetailAddsToCartAndBuysAtOnce() throws Exception {
        home = AccountJobsTest.passwordLogin();
        Activity detail = courseDetail("物理");
        // The detail prices with two decimals (¥199.00), where the course list shows one (¥199.0).
        AppDriver.waitFor(() -> text(detail, R.id.tv_course_detail_price).equals("¥199.00"));
        assertEquals("立即报名", text(detail, R.id.tv_course_detail_purchase));
        click(detail, R.id.tv_course_detail_add_to_cart);
        AppDriver.waitFor(() -> text(detail, R.id.tv_course_detail_cart).equals("1"));
        Activity other = courseDetail("英语");
        click(other, R.id.tv_course_detail_purchase);
        Activity cart = AppDriver.next(other);
        // Buying 英语 at once adds it to the cart beside 物理, so the cart holds 2 rows, with 英语 in
        // row 1.
        assertEquals("初二英语·阅读提升", text(row(cart, R.id.rv_cart_detail_items, 1, 2), R.id.tv_cart_item_title));
        // Buying at once selects only that course; a tap selects 物理 (¥199), another unselects 英语 (¥299).
        AppDriver.waitFor(() -> text(cart, R.id.tv_cart_detail_final_val).equals("¥299.00"));
        row(cart, R.id.rv_cart_detail_items, 0, 2).findViewById(R.id.cl_cart_item_checkbox).performClick();
        assertEquals("¥498.00", text(cart, R.id.tv_cart_detail_final_val));
        row(cart, R.id.rv_cart_detail_items, 1, 2).findViewById(R.id.cl_cart_item_checkbox).performClick();
        assertEquals("¥199.00", text(cart, R.id.tv_cart_detail_final_val));
        click(cart, R.id.tv_cart_detail_submit);
        Activity pay = AppDriver.next(cart);
        AppDriver.waitFor(() -> text(pay, R.id.tv_pay_order_total).equals("应付金额：¥199.00"));
        // The order holds only the selected 物理, whose id is c3.
        assertEquals("[\"c3\"]", order().getJSONArray("courses").toString());
    }

    @Test
    public void aBoughtCourseIsSignedUpAndNotAddedAgain() {
        home = AccountJobsTest.passwordLogin();
        Activity detail = courseDetail("数学");
        // The user already owns the maths course, so the button reads 已报名.
        AppDriver.waitFor(() -> text(detail, R.id.tv_course_detail_purchase).equals("已报名"));
        click(detail, R.id.tv_course_detail_add_to_cart);
        waitForToast("已购买过本课程");
        click(detail, R.id.tv_course_detail_purchase);
        // Buying again starts no activity: no next started activity is recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cartDeletesAppliesAPromoCodeAndChecksOut() {
        Activity cart = cartWith("英语", "物理");
        View second = row(cart, R.id.rv_cart_detail_items, 1, 2);
        assertEquals("¥558.00", text(cart, R.id.tv_cart_detail_total_val_1));
        // The final value of ¥498.00 is ¥299 plus ¥199 for the two selected courses.
        assertEquals("¥498.00", text(cart, R.id.tv_cart_detail_final_val));
        second.findViewById(R.id.iv_cart_item_delete).performClick();
        row(cart, R.id.rv_cart_detail_items, 0, 1);
        // After the delete one row remains, 英语 at ¥299.00, so row 1 was 物理.
        assertEquals("¥299.00", text(cart, R.id.tv_cart_detail_final_val));

        click(cart, R.id.tv_cart_detail_input_promo_code);
        type(cart, R.id.et_cart_detail_code, "NOPE1");
        // Use stays disabled at five characters; NOPE12, with six, enables it.
        assertFalse(cart.findViewById(R.id.btn_cart_detail_use_code).isEnabled());
        type(cart, R.id.et_cart_detail_code, "NOPE12");
        click(cart, R.id.btn_cart_detail_use_code);
        waitForToast("优惠码无效");
        type(cart, R.id.et_cart_detail_code, "ZLDD80");
        click(cart, R.id.btn_cart_detail_use_code);
        waitForToast("已使用优惠码 ZLDD80");
        // ¥239.20 is 80% of ¥299.00.
        AppDriver.waitFor(() -> text(cart, R.id.tv_cart_detail_final_val).equals("¥239.20"));

        click(cart, R.id.tv_cart_detail_submit);
        Activity pay = AppDriver.next(cart);
        AppDriver.waitFor(() -> text(pay, R.id.tv_pay_order_total).equals("应付金额：¥239.20"));
    }

    @Test
    public void checkoutIsRefusedWhenThePriceChanged() throws Exception {
        Activity cart = cartWith("英语");
        row(cart, R.id.rv_cart_detail_items, 0, 1);
        synchronized (backend) {
            // Course 1's stored price changes while the cart still shows the old one, so the
            // checkout below sees a different amount.
            backend.data("store").getJSONArray("courses").getJSONObject(1).put("price", 25900);
        }
        click(cart, R.id.tv_cart_detail_submit);
        Activity pay = AppDriver.next(cart);
        waitForToast("订单金额已变化，请刷新后重试");
        // The pay screen opens, shows the toast and finishes itself.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payScreenShowsTheOrderAndAsksWeChat() throws Exception {
        Activity pay = payScreen();
        String id = order().getString("id");
        assertEquals("订单 ID：" + id, text(pay, R.id.tv_pay_order_id));
        click(pay, R.id.tv_pay_order_confirm);
        AppDriver.waitFor(pay::isFinishing);
        // Confirming marks this order as the user's paying order, while its status stays 0
        // (unpaid).
        assertEquals(id, user().getString("payingOrder"));
        assertEquals(0, order().getInt("status"));
    }

    @Test
    public void paidResultIsReportedAndTheCourseIsBought() throws Exception {
        Activity pay = payScreen();
        click(pay, R.id.tv_pay_order_confirm);
        AppDriver.waitFor(pay::isFinishing);
        // errCode 0 gives 支付成功; the cancelled and failed cases below use -2 and -1.
        Activity result = payResult(0);
        assertEquals("支付成功", text(result, R.id.tv_pay_result_result));
        AppDriver.waitFor(() -> order().optInt("status") == 1);
        // The user's courses gain c2 (英语) after the c1 they already held.
        assertEquals("[\"c1\",\"c2\"]", user().getJSONArray("courses").toString());
    }

    @Test
    public void cancelledAndFailedResultsLeaveTheOrderUnpaid() throws Exception {
        Activity pay = payScreen();
        click(pay, R.id.tv_pay_order_confirm);
        AppDriver.waitFor(pay::isFinishing);
        assertEquals("支付已取消", text(payResult(-2), R.id.tv_pay_result_result));
        assertEquals("支付失败", text(payResult(-1), R.id.tv_pay_result_result));
        // Each result, even an unsuccessful one, records a payment, so the two results give 2
        // payments.
        AppDriver.waitFor(() -> order().optJSONArray("payments").length() == 2);
        assertEquals(0, order().getInt("status"));
    }

    @Test
    public void orderListFromTheUserTab() {
        payScreen();
        View row = orderRow();
        assertEquals("初二英语·阅读提升", text(row, R.id.tv_order_list_item_title));
        assertEquals("待支付", text(row, R.id.tv_order_list_item_status));
        assertEquals("¥299.00", text(row, R.id.tv_order_list_item_price));
        row.performClick();
        // The order row opens the pay screen from home, with the unpaid order's total.
        Activity pay = AppDriver.next(home);
        AppDriver.waitFor(() -> text(pay, R.id.tv_pay_order_total).equals("应付金额：¥299.00"));
    }

    @Test
    public void cancelAnUnpaidOrderWithAReason() throws Exception {
        payScreen();
        orderRow().performClick();
        Activity pay = AppDriver.next(home);
        AppDriver.waitFor(() -> text(pay, R.id.tv_pay_order_total).equals("应付金额：¥299.00"));
        click(pay, R.id.tv_pay_order_cancel);
        Activity cancel = AppDriver.next(pay);
        RadioGroup reasons = cancel.findViewById(R.id.rg_cancel_order_reason_sel);
        // The three reasons are awaited before any is picked, so the first submit can fail on a
        // missing choice.
        AppDriver.waitFor(() -> reasons.getChildCount() == 3);
        click(cancel, R.id.btn_cancel_order);
        waitForToast("请选择原因");
        reasons.check(1);
        type(cancel, R.id.et_cancel_order_reason, "报错了班");
        click(cancel, R.id.btn_cancel_order);
        waitForToast("成功取消订单");
        assertTrue(cancel.isFinishing());
        assertEquals(2, order().getInt("status"));
        assertEquals("wrong_course", order().getString("cancelReason"));
    }

    /** Waits for Picasso to put the served image (48 px wide) into the view. */
    private static void waitForServedImage(ImageView view) {
        AppDriver.waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 48;
        });
    }

    /** Opens the course detail of the one course of this subject in the course tab. */
    private Activity courseDetail(String subject) {
        courseRow(subject).performClick();
        return AppDriver.next(home);
    }

    /** Taps the course tab's subject and returns the one row listed once it is that subject's course. */
    private View courseRow(String subject) {
        TabLayout tabs = home.findViewById(R.id.tl_home_courses_subjects);
        // Tapping a tab is tried only after all three subject tabs are present.
        AppDriver.waitFor(() -> tabs.getTabCount() == 3);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // getText returns a CharSequence, so contentEquals compares it with the subject.
            if (subject.contentEquals(tabs.getTabAt(i).getText())) {
                ((View) tabs.getTabAt(i).view).performClick();
            }
        }
        RecyclerView list = home.findViewById(R.id.rv_home_courses_courses);
        // Until the new subject's course replaces the previous one, the list can still show the
        // old single row. The wait therefore also checks that row's subject badge.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null
                && text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_course_store_item_subject_badge).equals(subject));
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Signs in, adds these subjects' courses to the cart and opens the cart from the last detail. */
    private Activity cartWith(String... subjects) {
        home = AccountJobsTest.passwordLogin();
        Activity detail = null;
        for (int i = 0; i < subjects.length; i++) {
            // d is a fresh effectively final copy for the lambda, while detail keeps the last
            // detail for opening the cart.
            Activity d = detail = courseDetail(subjects[i]);
            // After the i-th add the cart badge should read i + 1.
            String count = String.valueOf(i + 1);
            click(d, R.id.tv_course_detail_add_to_cart);
            AppDriver.waitFor(() -> text(d, R.id.tv_course_detail_cart).equals(count));
        }
        click(detail, R.id.cl_course_detail_cart);
        return AppDriver.next(detail);
    }

    /** The pay screen of a new order for course c2, checked out from the cart. */
    private Activity payScreen() {
        Activity cart = cartWith("英语");
        // The cart's single row must be loaded before checkout, or submit could run on an empty
        // cart.
        row(cart, R.id.rv_cart_detail_items, 0, 1);
        click(cart, R.id.tv_cart_detail_submit);
        Activity pay = AppDriver.next(cart);
        AppDriver.waitFor(() -> text(pay, R.id.tv_pay_order_total).equals("应付金额：¥299.00"));
        return pay;
    }

    /** Opens the order list from the user tab and returns its first row. */
    private View orderRow() {
        click(home, R.id.navigation_user);
        AppDriver.waitFor(() -> home.findViewById(R.id.cl_user_menu_orders) != null);
        // The orders menu item exists only once the user tab's fragment has inflated.
        click(home, R.id.cl_user_menu_orders);
        return row(AppDriver.next(home), R.id.rv_order_list, 0, 1);
    }

    /** Hands WeChat's pay response to the app as WeChat does: through the SDK's message channel. */
    private static Activity payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK's token key goes into the bundle beside the serialised response.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The result is sent from the application, not from an activity, so next is given null.
        return AppDriver.next(null);
    }

    private JSONObject user() {
        synchronized (backend) {
            return backend.users.get(AccountJobsTest.PHONE);
        }
    }

    /** The user's latest order on the stand-in. */
    private JSONObject order() {
        synchronized (backend) {
            // Orders are appended, so the last element is the latest; both reads happen under the
            // lock.
            return user().optJSONArray("orders").optJSONObject(user().optJSONArray("orders").length() - 1);
        }
    }

    /** Waits for a list to hold this many rows, scrolls to one and returns its view. */
    private static View row(Activity activity, int listId, int position, int count) {
        RecyclerView list = activity.findViewById(listId);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled first and then awaited.
        list.scrollToPosition(position);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
