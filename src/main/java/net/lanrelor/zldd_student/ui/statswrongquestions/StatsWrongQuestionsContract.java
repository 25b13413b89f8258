/*
 * Declares the view, model and presenter roles for the paged wrong-question list. The presenter
 * asks the model for its refreshing state and next page before it requests data, and the view is
 * handed the whole gathered array.
 */
package net.lanrelor.zldd_student.ui.statswrongquestions;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface StatsWrongQuestionsContract {
    interface View extends BaseView<Presenter> {
        void showWrongQuestions(JSONArray data);
    }

    interface Model extends BaseModel {
        int getNextPage();
        boolean isRefreshing();
        void getWrongQuestionHistory(int page, CommonCallback callback);
    }

    interface Presenter extends BasePresenter {
        void nextPage();
    }
}
