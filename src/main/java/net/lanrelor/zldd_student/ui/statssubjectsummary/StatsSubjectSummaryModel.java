/*
 * Fetches knowledge lists for one subject and phase through notebookKnowledgeList, where an empty
 * id requests the top level. Each fetched list is cached in knowledgeData, keyed by the id it was
 * requested for. getSummary always goes to the network, resets the cache and stores the top level
 * under "". getKnowledgeList answers from that cache when it can and otherwise fetches and stores
 * the list. The map is the only state the two methods share.
 */
package net.lanrelor.zldd_student.ui.statssubjectsummary;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

// 网络操作
public class StatsSubjectSummaryModel implements StatsSubjectSummaryContract.Model {
    private final static String TAG = StatsSubjectSummaryModel.class.getSimpleName();

    private int mSubject, mPhase;

    /**
     * The key "" holds the top level. A null value, stored when a reply lacks knowledgeList, reads
     * back as a miss, so that id is fetched again on the next lookup.
     */
    private Map<String, JSONArray> knowledgeData = new HashMap<>();

    StatsSubjectSummaryModel(int subjectId, int phaseId) {
        mSubject = subjectId;
        mPhase = phaseId;
    }

    @Override
    public void getSummary(final CommonCallback callback) {
        CommonApi.client(CommonApi.LegacyBaseUrl2)
                .notebookKnowledgeList(mSubject, mPhase, "")
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data) {
                        // Clearing on every summary load drops all cached children, so rows
                        // expanded after a refresh fetch their children again.
                        knowledgeData.clear();
                        knowledgeData.put("", data.optJSONArray("knowledgeList"));
                        callback.onSuccess(data);
                    }
                    @Override
                    public void onFail(int code, String message, JSONObject data) {
                        callback.onFail(code, message);
                    }
                }));
    }

    @Override
    public void getKnowledgeList(final String knowledgeId, final CommonCallback callback) {
        // A hit is wrapped as {"knowledgeList": ...}, the same shape the network reply has, and
        // the callback runs synchronously.
        JSONArray result = knowledgeData.get(knowledgeId);
        if (result != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("knowledgeList", result);
                callback.onSuccess(data);
            } catch (Exception e) {
                Log.e(TAG, "getKnowledgeList: ", e);
            }
        } else {
            CommonApi.client(CommonApi.LegacyBaseUrl2)
                    .notebookKnowledgeList(mSubject, mPhase, knowledgeId)
                    .enqueue(ApiClient.callback(new ApiCallBack() {
                        @Override
                        public void onSuccess(int code, String message, JSONObject data) {
                            // A top-level request made through this path also resets the whole
                            // cache before storing its list.
                            if (knowledgeId == null || knowledgeId.equals("")) {
                                knowledgeData.clear();
                            }
                            knowledgeData.put(knowledgeId, data.optJSONArray("knowledgeList"));
                            callback.onSuccess(data);
                        }
                        @Override
                        public void onFail(int code, String message, JSONObject data) {
                            callback.onFail(code, message);
                        }
                    }));
        }
    }
}
