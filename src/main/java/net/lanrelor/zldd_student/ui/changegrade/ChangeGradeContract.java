/*
 * Declares the three roles of the grade-setting screen. The model reads and writes the grade
 * through callbacks, and the presenter turns view actions into model calls. The view shows a
 * phase, structure and grade and can toast or exit.
 */
package net.lanrelor.zldd_student.ui.changegrade;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

public interface ChangeGradeContract {

    interface Model extends BaseModel {
        void getCurrentGrade(CommonCallback callback);

        void setCurrentGrade(int phase, String phaseStructure, int grade, CommonCallback callback);
    }

    interface View extends BaseView<Presenter> {
        void exit();

        void toast(String message);

        /**
         * Receives the values as the server stored them; the view itself checks and clamps them.
         */
        void update(int phase, String phaseStructure, int grade);
    }

    interface Presenter extends BasePresenter {
        void getCurrentGrade();

        void setCurrentGrade(int phase, String phaseStructure, int grade);
    }
}
