/*
 * Declares the course detail screen's three roles: the activity implements View, the presenter
 * implements Presenter and the model implements Model. Results from the Model return through
 * CommonCallback.
 */
package net.lanrelor.zldd_student.ui.coursedetail;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public interface CourseDetailContract {

    interface Model extends BaseModel {
        void getCourseInfo(CommonCallback callback);

        void addCourseToCart(CommonCallback callback);

        void getCartItemsCount(CommonCallback callback);
    }


    interface Presenter extends BasePresenter {
        void getCourseInfo();

        void addCourseToCart();

        void getCartInfo();
    }


    interface View extends BaseView<Presenter> {

        void displayDetailHtml(String html);

        void displayCartNumber(int n);

        void toast(String message);

        /**
         * Takes the raw course JSON; the activity reads detailHtml, originalPrice, currentPrice
         * and signedUp from it.
         */
        void displayCourseInfo(JSONObject course);
    }
}
