/*
 * Pages through one knowledge id's wrong-question list from the server and gathers every returned
 * item into a single in-memory JSONArray. The presenter checks isRefreshing and getNextPage before
 * it calls getWrongQuestionHistory, which marks a request as in flight. The server callback then
 * runs under the object lock. It raises the current page, appends the page's items and marks the
 * end of paging when a page is short. It clears the in-flight flag and hands back the whole list
 * gathered so far, wrapped under the key "parsedResult".
 */
package net.lanrelor.zldd_student.ui.statswrongquestions;

import android.util.Log;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsWrongQuestionModel implements StatsWrongQuestionsContract.Model {

    private static final String TAG = "StatsWrongQuestionModel";

    /**
     * Grows across pages and is never cleared, so each success delivers every item loaded so far,
     * not only the new page.
     */
    private JSONArray wrongQuestionList;
    private String mKnowledgeId;
    private int mCurrentPage;
    private boolean haveMore;
    private boolean isRefreshing;


    StatsWrongQuestionModel(String knowledgeId) {
        mKnowledgeId = knowledgeId;
        isRefreshing = false;
        mCurrentPage = 0;
        haveMore = true;
        wrongQuestionList = new JSONArray();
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
            // After page 1 returns 10 items this gives 2; once a page has come back short it gives
            // -1, which the presenter reads as no more pages.
            if (haveMore) {
                return mCurrentPage + 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * 获取题目列表
     *
     * @param page     请求的页数
     * @param callback 回调
     */
    @Override
    public void getWrongQuestionHistory(final int page, final CommonCallback callback) {
        isRefreshing = true;

        CommonApi.client(CommonApi.LegacyBaseUrl2)
                .wrongQuestionList(mKnowledgeId, page)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject result) {
                        synchronized (StatsWrongQuestionModel.this) {
                            // Only moves the page forward, so a late reply for an earlier page
                            // cannot pull it back.
                            if (page > mCurrentPage) mCurrentPage = page;
                            JSONArray data = result.optJSONArray("notebookList");
                            // A missing list counts as an empty page, which also ends paging
                            // through the length check below.
                            if (data == null) data = new JSONArray();

                            // 添加到尾部
                            for (int i = 0; i < data.length(); i++) {
                                try {
                                    wrongQuestionList.put(data.getJSONObject(i));
                                } catch (Exception e) {
                                    Log.e(TAG, "onSuccess: ", e);
                                }
                            }
                            JSONObject parsedResult = new JSONObject();
                            try {
                                parsedResult.put("parsedResult", wrongQuestionList);
                            } catch (Exception e) {
                                Log.e(TAG, "onSuccess: ", e);
                            }

                            // A page shorter than ten items is taken as the last one, for example
                            // 7 items. A full page of exactly 10 keeps paging, so a later empty
                            // page ends it.
                            if (data.length() < 10) {
                                haveMore = false;
                            }
                            isRefreshing = false;
                            callback.onSuccess(parsedResult);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg, JSONObject result) {
                        synchronized (StatsWrongQuestionModel.this) {
                            // Page number and haveMore stay as they were, so the next call asks
                            // for the same page again.
                            isRefreshing = false;
                            callback.onFail(code, msg);
                        }
                    }
                }));
    }

}
