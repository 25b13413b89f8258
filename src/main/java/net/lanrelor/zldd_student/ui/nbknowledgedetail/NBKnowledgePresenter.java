/*
 * Connects the knowledge detail view to its model: start requests the summary and, on success,
 * pushes the rate and the inspiring text to the view.
 */
package net.lanrelor.zldd_student.ui.nbknowledgedetail;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class NBKnowledgePresenter implements NBKnowledgeDetailContract.Presenter {
    private NBKnowledgeDetailContract.Model mModel;
    private NBKnowledgeDetailContract.View mView;

    NBKnowledgePresenter(NBKnowledgeDetailContract.View view, String knowledgeId) {
        mView = view;
        mModel = new NBKnowledgeModel(knowledgeId);
    }

    @Override
    public void start() {
        mModel.getKnowledgeSummary(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                // optDouble yields NaN when "rate" is absent, and the view's int cast turns that
                // into 0. A missing text becomes an empty string, and failures leave the view
                // unchanged.
                mView.showCorrectRate(obj.optDouble("rate"));
                mView.showInspiringText(obj.optString("inspiringText"));
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }
}
