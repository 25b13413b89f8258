/*
 * Declares the roles of the home courses screen: a presenter that asks for data, a model that
 * fetches it through a CommonCallback, and a view that shows the JSON or a toast.
 */
package net.lanrelor.zldd_student.ui.homecourses;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public interface HomeCoursesContract {
    interface Presenter extends BasePresenter {
        void querySubjects();
        void queryCourses(int subject, int phase);
    }

    interface View extends BaseView<Presenter> {
        void toast(String toast);
        void showCartNum(int num);
        /**
         * showSubjects takes the object holding a "Subjects" array, while showCourses takes the
         * bare "Courses" array that the presenter has already pulled out of the response.
         */
        void showSubjects(JSONObject subjects);
        void showCourses(JSONArray courses);
    }

    interface Model extends BaseModel {
        void querySubjects(CommonCallback callback);
        void queryCourses(int subject, int phase, CommonCallback callback);
    }
}
