/*
 * Connects the course detail view to its model. start fires the course info request and the cart
 * count request separately, and their replies may come back in either order. Each success is
 * passed to a view display method, and each failure shows the server message as a toast. A
 * successful add to the cart is followed by a new cart count request.
 */
package net.lanrelor.zldd_student.ui.coursedetail;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class CourseDetailPresenter implements CourseDetailContract.Presenter {

    private CourseDetailContract.View mView;
    private CourseDetailContract.Model mModel;


    CourseDetailPresenter(CourseDetailContract.View view, String courseId) {
        mView = view;
        mModel = new CourseDetailModel(courseId);
    }

    @Override
    public void getCourseInfo() {
        mModel.getCourseInfo(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                mView.displayCourseInfo(result);
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toast(msg);
            }
        });
    }

    @Override
    public void addCourseToCart() {
        mModel.addCourseToCart(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The cart count is fetched again instead of being read from the add response, so
                // the badge shows the server's total.
                getCartInfo();
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toast(msg);
            }
        });
    }

    @Override
    public void getCartInfo() {
        mModel.getCartItemsCount(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // optInt gives 0 when count is missing, so the badge then shows 0.
                mView.displayCartNumber(result.optInt("count"));
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toast(msg);
            }
        });
    }

    @Override
    public void start() {
        getCourseInfo();
        getCartInfo();
    }
}
