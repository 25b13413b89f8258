/*
 * Moves paging for the evaluation history screen forward. start and each scroll request call
 * nextPage. nextPage asks the model for the next page only when no load is running and more pages
 * remain. It shows the whole list on success or the message on failure.
 */
package net.lanrelor.zldd_student.ui.evalhistory;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class EvalHistoryPresenter implements EvalHistoryContract.Presenter {

    private EvalHistoryContract.View mView;

    private EvalHistoryContract.Model mModel;

    EvalHistoryPresenter(EvalHistoryContract.View view, int subject, int phase) {
        mView = view;
        mModel = new EvalHistoryModel(subject, phase);
    }


    @Override
    public void start() {
        nextPage();
    }

    @Override
    public void nextPage() {
        // Drops the call while a page is loading, so repeated scroll events send one request.
        if (mModel.isRefreshing())
            return;

        int page = mModel.getNextPage();
        // The model returns -1 once the last page is loaded, so nothing more is requested.
        if (page > 0) {
            mModel.getEvalHistory(page, new CommonCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    mView.showEvalHistory(result.optJSONArray("parsedResult"));
                }

                @Override
                public void onFail(int code, String msg) {
                    mView.toast(msg);
                }
            });
        }
    }
}
