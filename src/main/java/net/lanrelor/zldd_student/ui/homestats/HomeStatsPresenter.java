/*
 * Connects the stats view to HomeStatsModel. start loads the subjects, and a successful response's
 * "subjectDetailList" array goes to the view's showSubjects. A failed request leaves the view
 * unchanged.
 */
package net.lanrelor.zldd_student.ui.homestats;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class HomeStatsPresenter implements HomeStatsContract.Presenter {

    private static final String TAG = "HomeStatsPresenter";

    private HomeStatsContract.View mView;
    private HomeStatsContract.Model mModel;

    public HomeStatsPresenter(HomeStatsContract.View view) {
        this.mView = view;
        this.mModel = new HomeStatsModel();
    }

    @Override
    public void start() {
        getSubjects();
    }

    @Override
    public void getSubjects() {
        mModel.getSubjects(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                // optJSONArray returns null when the key is missing or holds a non-array, and that
                // null is passed straight to the view.
                mView.showSubjects(resp.optJSONArray("subjectDetailList"));
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    public void getKnowledgeList(int id, int phase, String subjectName) {

    }
}
