/*
 * Fetches the summary for a single knowledge id and relays the outcome to a CommonCallback. The
 * request is queued asynchronously on a client built from CommonApi.LegacyBaseUrl2. The
 * ApiCallBack wrapper passes on the response object on success, but only the code and message on
 * failure, dropping the failure's JSON body.
 */
package net.lanrelor.zldd_student.ui.nbknowledgedetail;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class NBKnowledgeModel implements NBKnowledgeDetailContract.Model {
    private static final String TAG = "NBKnowledgeModel";

    /**
     * Fixed at construction; every request from this model uses this id.
     */
    private String mKnowledgeId;

    NBKnowledgeModel(String knowledgeId) {
        mKnowledgeId = knowledgeId;
    }

    @Override
    public void getKnowledgeSummary(final CommonCallback callback) {
        CommonApi.client(CommonApi.LegacyBaseUrl2).knowledgeSummary(mKnowledgeId)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj) {
                        callback.onSuccess(obj);
                    }

                    @Override
                    public void onFail(int code, String msg, JSONObject obj) {
                        callback.onFail(code, msg);
                    }
                }));
    }
}
