/*
 * Connects the summary fragment to the model. start and a swipe refresh both run getSummary, which
 * on success updates the evaluation card first and then the knowledge tree. getKnowledgeChildren
 * passes each row's request straight to the model's cached lookup and relays the reply unchanged.
 */
package net.lanrelor.zldd_student.ui.statssubjectsummary;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class StatsSubjectSummaryPresenter implements StatsSubjectSummaryContract.Presenter {
    private StatsSubjectSummaryContract.View mView;

    private StatsSubjectSummaryContract.Model mModel;

    public StatsSubjectSummaryPresenter(StatsSubjectSummaryContract.View view, int subjectId, int phaseId) {
        mView = view;
        mModel = new StatsSubjectSummaryModel(subjectId, phaseId);
    }

    @Override
    public void start() {
        getSummary();
    }

    @Override
    public void getSummary() {
        mModel.getSummary(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The view's doneAll flag is fed from the "doneInitials" field. If a boolean is
                // missing it reads as false, and a missing lastSubmitTime reads as 0.
                JSONObject evaluation = result.optJSONObject("evaluation");
                mView.displayEvalSummary(
                        evaluation.optBoolean("doneAny"),
                        evaluation.optBoolean("doneInitials"),
                        evaluation.optLong("lastSubmitTime"),
                        evaluation.optJSONArray("unsubmitted")
                );
                mView.cancelRefreshing();
                // The knowledge tree is only refreshed when doneAny is true; otherwise the view
                // keeps whatever list it already shows.
                if (evaluation.optBoolean("doneAny"))
                    mView.displayKnowledgeList(null, result.optJSONArray("knowledgeList"));
            }
            @Override
            public void onFail(int errorCode, String errorMsg) {
                // On failure, only the refresh spinner is stopped, and the view keeps its current
                // content.
                mView.cancelRefreshing();
            }
        });
    }

    @Override
    public void getKnowledgeChildren(String knowledgeId, final CommonCallback callback) {
        mModel.getKnowledgeList(knowledgeId, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }
            @Override
            public void onFail(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }
}
