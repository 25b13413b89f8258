/*
 * Declares the model, view and presenter roles for a lesson courseware screen; only the model adds
 * an operation of its own, fetching the courseware list for a lesson id.
 */
package net.lanrelor.zldd_student.ui.lessoncourseware;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;

public interface LessonCourseWareContract {
    interface Model extends BaseModel {
        void getCourseWareList(String lessonId);
    }

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {
        @Override
        void start();

    }

}
