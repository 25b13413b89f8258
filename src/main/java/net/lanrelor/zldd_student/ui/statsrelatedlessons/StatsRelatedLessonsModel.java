/*
 * Fetches the related lessons for one knowledge id from the legacy API and hands the result to the
 * presenter's callback.
 */
package net.lanrelor.zldd_student.ui.statsrelatedlessons;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class StatsRelatedLessonsModel implements StatsRelatedLessonsContract.Model {
    private String mKnowledgeId;

    StatsRelatedLessonsModel(String knowledgeId) {
        mKnowledgeId = knowledgeId;
    }

    @Override
    public void getRelatedLessons(final CommonCallback callback) {
        // The id given at construction is sent unchanged, and ApiClient.callback adapts the
        // network response into the success and failure calls below.
        CommonApi.client(CommonApi.LegacyBaseUrl2).relatedLessons(mKnowledgeId)
                .enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int code, String msg, JSONObject data) {
                // Only the code and message reach the caller; the failure's data object is
                // dropped.
                callback.onFail(code, msg);
            }
        }));
    }
}
