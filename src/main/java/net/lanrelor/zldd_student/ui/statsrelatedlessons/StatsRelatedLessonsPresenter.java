/*
 * Connects the fragment to the model: start() requests the lessons, and the "lessonList" array
 * from a successful response is handed to the view.
 */
package net.lanrelor.zldd_student.ui.statsrelatedlessons;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class StatsRelatedLessonsPresenter implements StatsRelatedLessonsContract.Presenter {
    private StatsRelatedLessonsContract.View mView;
    private StatsRelatedLessonsContract.Model mModel;

    StatsRelatedLessonsPresenter(StatsRelatedLessonsContract.View view, String knowledgeId) {
        mView = view;
        // Each presenter creates its own model bound to the given id.
        mModel = new StatsRelatedLessonsModel(knowledgeId);
    }

    @Override
    public void start() {
        getRelatedLessons();
    }

    @Override
    public void getRelatedLessons() {
        mModel.getRelatedLessons(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optJSONArray gives null when the key is missing or is not an array, and the view
                // treats that as an empty list.
                mView.showRelatedLessons(data.optJSONArray("lessonList"));
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }
}
