/*
 * Loads the current grade on start and pushes it to the view, and submits a chosen grade. A
 * successful submit shows a fixed toast and leaves through the view's exit(); any failure only
 * toasts the message.
 */
package net.lanrelor.zldd_student.ui.changegrade;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class ChangeGradePresenter implements ChangeGradeContract.Presenter {

    private ChangeGradeContract.Model mModel;
    private ChangeGradeContract.View mView;

    ChangeGradePresenter(ChangeGradeContract.View view) {
        mView = view;
        mModel = new ChangeGradeModel();
    }

    @Override
    public void start() {
        getCurrentGrade();
    }

    @Override
    public void getCurrentGrade() {
        mModel.getCurrentGrade(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Absent keys give 0 and "", which the view's update() turns into an empty choice
                // with submit disabled.
                mView.update(json.optInt("Phase"), json.optString("PhaseStructure"), json.optInt("Grade"));
            }

            @Override
            public void onFail(int code, String message) {
                mView.toast(message);
            }
        });
    }

    @Override
    public void setCurrentGrade(int phase, String phaseStructure, int grade) {
        mModel.setCurrentGrade(phase, phaseStructure, grade, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                mView.toast("操作成功");
                // exit() starts the home screen first when the view was opened in register mode.
                mView.exit();
            }

            @Override
            public void onFail(int code, String message) {
                mView.toast(message);
            }
        });
    }
}
