/*
 * Defines the presenter, model and view roles for the settings screen. The view shows phase data
 * and toasts, and the presenter forwards requests and cached reads to the model. The model
 * performs the network calls and reports through CommonCallback.
 */
package net.lanrelor.zldd_student.ui.setting;

import java.util.List;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

public interface SettingContract {

    interface Presenter extends BasePresenter {
        void requestPhases();

        int getCurrentPhase();

        List<Integer> getPhases();

        void switchPhase(int phase);
    }

    interface Model extends BaseModel {
        void requestPhases(CommonCallback callback);

        int getCurrentPhase();

        List<Integer> getPhases();

        void switchPhase(int phase, CommonCallback callback);
    }

    interface View extends BaseView<Presenter> {
        void showCurrentPhase(String phaseName);
        void showPhasesMenu();
        void toast(String content);
    }
}
