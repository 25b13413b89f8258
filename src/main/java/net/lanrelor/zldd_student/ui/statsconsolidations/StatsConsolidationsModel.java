/*
 * Loads consolidation history page by page from the API and keeps every entry received so far in
 * one growing array. Each successful reply raises the highest page seen, appends its homeworkList
 * entries and hands the whole array to the callback under parsedResult. A reply with fewer than
 * ten entries ends paging. The presenter checks the refreshing flag, page counter and end flag
 * while replies update them, so reads and reply handling lock on the model.
 */
package net.lanrelor.zldd_student.ui.statsconsolidations;

import android.util.Log;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsConsolidationsModel implements StatsConsolidationsContract.Model {

    private static final String TAG = "StatsConsolidationsModel";

    private String mKnowledgeId;

    /**
     * Highest page loaded so far; 0 means none, so the first request asks for page 1.
     */
    private int mCurrentPage;
    private boolean isRefreshing;
    /**
     * Once a page comes back short this stays false, and getNextPage returns -1 from then on.
     */
    private boolean haveMore;
    /**
     * Gathers entries across all pages; every success callback receives this same array.
     */
    private JSONArray historyList;

    StatsConsolidationsModel (String knowledgeId) {
        mKnowledgeId = knowledgeId;
        mCurrentPage = 0;
        isRefreshing = false;
        haveMore = true;
        historyList = new JSONArray();
    }

    @Override
    public void getConsolidationHistory(int page, final CommonCallback callback) {
        // Set before the request so the presenter's isRefreshing check drops further nextPage
        // calls until a reply or failure clears it.
        isRefreshing = true;
        final int requestPage = page;
        CommonApi.client(CommonApi.LegacyBaseUrl2).consolidationHistory(mKnowledgeId, page)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject jResult) {
                        synchronized (StatsConsolidationsModel.this) {
                            // Only moves forward, so a late reply for a lower page cannot lower
                            // the counter.
                            if (requestPage > mCurrentPage)
                                mCurrentPage = requestPage;
                            JSONArray jAppendList = jResult.optJSONArray("homeworkList");
                            // A reply without the list holds no more entries.
                            if (jAppendList == null) jAppendList = new JSONArray();
                            for (int i = 0; i < jAppendList.length(); i++) {
                                try {
                                    historyList.put(jAppendList.getJSONObject(i));
                                } catch (Exception e) {
                                    Log.e(TAG, "onSuccess: ", e);
                                }
                            }
                            JSONObject result = new JSONObject();
                            try {
                                result.put("parsedResult", historyList);
                            } catch (Exception e) {
                                Log.e(TAG, "onSuccess: ", e);
                            }
                            // Ten entries count as a full page: 10 keeps paging, 7 ends it, and so
                            // does a reply with no list.
                            if (jAppendList.length() < 10) {
                                haveMore = false;
                            }
                            isRefreshing = false;
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFail(int code, String message, JSONObject jPartialResult) {
                        synchronized (StatsConsolidationsModel.this) {
                            // Clearing the flag lets a later scroll retry the same page, because
                            // mCurrentPage was not raised.
                            isRefreshing = false;
                            callback.onFail(code, message);
                        }
                    }
                }));
    }

    @Override
    public boolean isRefreshing() {
        synchronized (this) {
            return isRefreshing;
        }
    }

    @Override
    public int getNextPage() {
        synchronized (this) {
            // With page 2 loaded and more expected, returns 3.
            return haveMore? mCurrentPage + 1 : -1;
        }
    }
}
