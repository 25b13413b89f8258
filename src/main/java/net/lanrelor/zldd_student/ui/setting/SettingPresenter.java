/*
 * Bridges the settings view and SettingModel. Start loads phases and shows the current phase name,
 * and a successful switch shows a toast and reloads so the label and the cached phase update.
 * Failures of both calls are ignored.
 */
package net.lanrelor.zldd_student.ui.setting;

import java.util.List;

import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.base.Constants;

import org.json.JSONObject;

public class SettingPresenter implements SettingContract.Presenter {

    private SettingContract.View mView;
    private SettingContract.Model mModel;

    SettingPresenter(SettingContract.View view) {
        mView = view;
        // Each presenter owns a fresh model, so cached phases belong to this screen instance.
        mModel = new SettingModel();
    }

    @Override
    public void requestPhases() {
        mModel.requestPhases(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Reads currentPhase from the raw response again, matching what the model cached,
                // and maps it to a name with a fallback label.
                int currentPhase = data.optInt("currentPhase");
                String currentPhaseName = Constants.phaseMap.get(currentPhase, "未知");
                mView.showCurrentPhase(currentPhaseName);
            }

            @Override
            public void onFail(int code, String msg) {
                // nothing
            }
        });
    }

    @Override
    public int getCurrentPhase() {
        return mModel.getCurrentPhase();
    }

    @Override
    public List<Integer> getPhases() {
        return mModel.getPhases();
    }

    @Override
    public void switchPhase(int phase) {
        mModel.switchPhase(phase, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                mView.toast("切换成功");
                // Reloading is what refreshes the model's cached currentPhase after a switch.
                requestPhases();
            }

            @Override
            public void onFail(int code, String msg) {
                // nothing
            }
        });
    }

    @Override
    public void start() {
        requestPhases();
    }
}
