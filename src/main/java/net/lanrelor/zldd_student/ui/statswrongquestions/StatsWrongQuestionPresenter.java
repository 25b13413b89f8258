/*
 * Ties the fragment to the model. Both start and nextPage ask for the page after the last one
 * loaded, unless a request is in flight or paging has ended. On success they pass the full list
 * gathered so far to the view. A failure is dropped, so the view keeps what it already shows.
 */
package net.lanrelor.zldd_student.ui.statswrongquestions;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class StatsWrongQuestionPresenter implements StatsWrongQuestionsContract.Presenter {
    private StatsWrongQuestionsContract.Model mModel;
    private StatsWrongQuestionsContract.View  mView;


    StatsWrongQuestionPresenter(StatsWrongQuestionsContract.View view, String knowledgeId) {
        mView = view;
        mModel = new StatsWrongQuestionModel(knowledgeId);
    }

    @Override
    public void start() {
        nextPage();
    }

    @Override
    public void nextPage() {
        // Scroll events fire repeatedly, and this guard stops a second request for the same page
        // while one is pending.
        if (mModel.isRefreshing()) return;
        int nextPage = mModel.getNextPage();
        // The model returns -1 once paging has ended, so no request is made.
        if (nextPage > 0) {
            mModel.getWrongQuestionHistory(nextPage, new CommonCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    mView.showWrongQuestions(result.optJSONArray("parsedResult"));
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
    }
}
