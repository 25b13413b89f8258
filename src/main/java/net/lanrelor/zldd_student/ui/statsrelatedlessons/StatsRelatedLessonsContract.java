/*
 * Defines the contract for the related-lessons screen: the view asks its presenter to load
 * lessons, the presenter asks the model, and the view renders the resulting JSON array.
 */
package net.lanrelor.zldd_student.ui.statsrelatedlessons;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface StatsRelatedLessonsContract {
    interface Presenter extends BasePresenter {
        void getRelatedLessons();
    }

    interface View extends BaseView<Presenter> {
        void showRelatedLessons(JSONArray lessons);
    }

    interface Model extends BaseModel {
        void getRelatedLessons(CommonCallback callback);
    }
}
