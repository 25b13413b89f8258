/*
 * Sits between the courses view and a model it creates itself. It forwards each query to the model
 * and routes the results back. Subjects go to showSubjects whole, courses go as the "Courses"
 * array, and any failure becomes a toast of the error message.
 */
package net.lanrelor.zldd_student.ui.homecourses;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class HomeCoursesPresenter implements HomeCoursesContract.Presenter {
    private HomeCoursesContract.View mView;
    private HomeCoursesContract.Model mModel;

    HomeCoursesPresenter(HomeCoursesContract.View view) {
        this.mView = view;
        this.mModel = new HomeCoursesModel();
    }

    @Override
    public void start() {
        querySubjects();
        // -1 for both arguments requests the initial course list before any tab exists. Both
        // requests go out at once, so either response may arrive first.
        queryCourses(-1, -1);
    }

    @Override
    public void querySubjects() {
        mModel.querySubjects(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                mView.showSubjects(responseData);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                mView.toast(errMsg);
            }
        });
    }

    @Override
    public void queryCourses(int subject, int phase) {
        mModel.queryCourses(subject, phase,new CommonCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // optJSONArray yields null when "Courses" is absent, and that null is passed to
                // the view as it is.
                mView.showCourses(responseData.optJSONArray("Courses"));

            }

            @Override
            public void onFail(int errCode, String errMsg) {
                mView.toast(errMsg);
            }
        });
    }
}
