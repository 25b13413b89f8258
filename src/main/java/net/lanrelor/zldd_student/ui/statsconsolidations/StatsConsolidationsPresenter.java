/*
 * Connects the view to a model it creates for one knowledge point and drives paging. start and
 * scrolling both go through nextPage, which does nothing while a load is running or when no next
 * page exists, and otherwise passes the gathered list to the view; failures are ignored.
 */
package net.lanrelor.zldd_student.ui.statsconsolidations;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class StatsConsolidationsPresenter implements StatsConsolidationsContract.Presenter{

    private StatsConsolidationsContract.Model mModel;
    private StatsConsolidationsContract.View mView;

    StatsConsolidationsPresenter (StatsConsolidationsContract.View view, String knowledgeId) {
        mView = view;
        mModel = new StatsConsolidationsModel(knowledgeId);
    }

    @Override
    public void start() {
        nextPage();
    }

    @Override
    public void nextPage() {
        if (mModel.isRefreshing()) {
            return;
        }

        int next = mModel.getNextPage();
        // The model returns -1 when no more pages remain.
        if (next > 0) {
            mModel.getConsolidationHistory(next, new CommonCallback() {
                @Override
                public void onSuccess(JSONObject jResult) {
                    mView.showConsolidationHistory(jResult.optJSONArray("parsedResult"));
                }

                @Override
                public void onFail(int requestCode, String errorMessage) {
                }
            });
        }
    }
}
