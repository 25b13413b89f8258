package net.lanrelor.zldd_student.base;

import android.app.Activity;

import net.lanrelor.zldd_student.ui.cancelorder.CancelOrderActivity;
import net.lanrelor.zldd_student.ui.cartdetail.CartDetailActivity;
import net.lanrelor.zldd_student.ui.coursedetail.CourseDetailActivity;
import net.lanrelor.zldd_student.ui.payorder.PayOrderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities. BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity in the list. A copy is walked, because each finished activity
     * removes itself in onDestroy.
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Called after a successful payment: finishes the purchase screens still open (course detail,
     * cart, pay order, cancel order), so that leaving the result screen goes back home.
     */
    public static void removePaymentActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity instanceof CourseDetailActivity || activity instanceof CartDetailActivity
                    || activity instanceof PayOrderActivity || activity instanceof CancelOrderActivity) {
                activity.finish();
            }
        }
    }
}
