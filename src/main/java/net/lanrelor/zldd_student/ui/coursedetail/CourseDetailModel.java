/*
 * Wraps three network calls for one course: its info, adding it to the cart, and the cart item
 * count. The last course info received is kept so that addCourseToCart can turn down a signed-up
 * course without a request. Each API result is passed to the CommonCallback, and on failure only
 * the code and message are passed.
 */
package net.lanrelor.zldd_student.ui.coursedetail;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class CourseDetailModel implements CourseDetailContract.Model {

    private String mCourseId;

    /**
     * Starts as an empty object so that optBoolean("signedUp") reads false before the info
     * arrives; an add before loading then goes to the server.
     */
    private JSONObject mCourse;

    CourseDetailModel(String courseId) {
        mCourseId = courseId;
        mCourse = new JSONObject();
    }

    @Override
    public void getCourseInfo(final CommonCallback callback) {
        CommonApi.clientV2().getStoreCourseInfo(mCourseId).enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result) {
                // Replaces the cached course, so later add-to-cart checks see the latest signedUp
                // value.
                mCourse = result;
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg, JSONObject result) {
                callback.onFail(code, msg);
            }
        }));
    }

    @Override
    public void addCourseToCart(final CommonCallback callback) {
        // Fails locally with code -1 and makes no request when the cached course is already signed
        // up.
        if (mCourse.optBoolean("signedUp")) {
            callback.onFail(-1, "已购买过本课程");
            return;
        }

        CommonApi.clientV2().addToCart(mCourseId).enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg, JSONObject result) {
                callback.onFail(code, msg);
            }
        }));
    }

    @Override
    public void getCartItemsCount(final CommonCallback callback) {
        CommonApi.clientV2().cartCount().enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg, JSONObject result) {
                callback.onFail(code, msg);
            }
        }));
    }
}
