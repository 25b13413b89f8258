/*
 * Fetches the phase list and current phase from the legacy API, caching both for synchronous
 * getters, and forwards phase switches. Results reach callers only through CommonCallback.
 */
package net.lanrelor.zldd_student.ui.setting;

import java.util.ArrayList;
import java.util.List;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingModel implements SettingContract.Model {

    /**
     * Both fields hold the result of the last successful requestPhases call; until then
     * currentPhase is 0 and phases is null.
     */
    private int currentPhase;
    private List<Integer> phases;

    @Override
    public void requestPhases(CommonCallback callback) {
        CommonApi.client(CommonApi.LegacyBaseUrl).phaseList()
                .enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject data) {
                // optInt yields 0 if currentPhase is missing or not numeric.
                currentPhase = data.optInt("currentPhase");
                // Each success replaces the list rather than appending to it, so repeated requests
                // leave no duplicates.
                phases = new ArrayList<>();
                // A missing "phaseList" leaves the new list empty.
                JSONArray array = data.optJSONArray("phaseList");
                for (int i = 0; array != null && i < array.length(); ++i) {
                    // Non-numeric entries become 0.
                    phases.add(array.optInt(i));
                }
                // The cache is updated before callback runs, so the presenter's getters already
                // see the new values.
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int code, String msg, JSONObject errors) {
                callback.onFail(code, msg);
            }
        }));
    }

    @Override
    public int getCurrentPhase() {
        return currentPhase;
    }

    @Override
    public List<Integer> getPhases() {
        return phases;
    }

    @Override
    public void switchPhase(int phase, CommonCallback callback) {
        CommonApi.client(CommonApi.LegacyBaseUrl).switchPhase(phase)
                .enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject data) {
                // A switch does not update the cached currentPhase; callers must request phases
                // again to refresh it.
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int code, String msg, JSONObject errors) {
                callback.onFail(code, msg);
            }
        }));
    }
}
