/*
 * Loads evaluation history page by page from the legacy API for one subject and phase. Each page's
 * homeworkList is added to one growing array, and that whole array is passed back as
 * "parsedResult". The highest page loaded, the in-flight flag and the end-of-data flag are read
 * and updated under this instance's lock.
 */
package net.lanrelor.zldd_student.ui.evalhistory;

import android.util.Log;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvalHistoryModel implements EvalHistoryContract.Model {


    private static final String TAG = "EvalHistoryModel";

    private int mSubject;

    private int mPhase;

    /**
     * The highest page loaded so far; 0 means none, so the first request asks for page 1.
     */
    private int mCurrentPage;

    private boolean isRefreshing;

    /**
     * Cleared for good once a short page arrives; nothing sets it back to true.
     */
    private boolean haveMore;

    private JSONArray historyList;

    EvalHistoryModel(int subject, int phase) {
        mSubject = subject;
        mPhase = phase;
        mCurrentPage = 0;
        isRefreshing = false;
        haveMore = true;
        historyList = new JSONArray();
    }


    @Override
    public void getEvalHistory(final int page, final CommonCallback callback) {
        // Set before the request is sent, so isRefreshing reports busy until one of the callbacks
        // clears it.
        isRefreshing = true;
        CommonApi.client(CommonApi.LegacyBaseUrl2)
                .evalHistory(mSubject, mPhase, page).enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result) {
                synchronized (EvalHistoryModel.this) {
                    // Only moves forward, so a lower page that answers late does not move paging
                    // back.
                    if (page > mCurrentPage)
                        mCurrentPage = page;
                    JSONArray list = result.optJSONArray("homeworkList");
                    // A missing list counts as an empty page, and that also ends paging through
                    // the length check below.
                    if (list == null)
                        list = new JSONArray();
                    for (int i = 0; i < list.length(); i++)
                        try {
                            historyList.put(list.getJSONObject(i));
                        } catch (Exception e) {
                            Log.e(TAG, "onSuccess: ", e);
                        }

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("parsedResult", historyList);
                    } catch (Exception e) {
                        Log.e(TAG, "onSuccess: ", e);
                    }
                    // a page shorter than 10 items is the last one
                    if (list.length() < 10)
                        haveMore = false;

                    // Cleared before the callback runs, so work that the callback starts is not
                    // blocked by the flag.
                    isRefreshing = false;
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int code, String msg, JSONObject result) {
                synchronized (EvalHistoryModel.this) {
                    // Failure does not advance mCurrentPage, so the next request asks for the same
                    // page again.
                    isRefreshing = false;
                    callback.onFail(code, msg);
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
            // Example: after page 2 returns 10 items this gives 3; after a page with 7 items it
            // gives -1.
            return haveMore ? mCurrentPage + 1 : -1;
        }
    }
}
