/*
 * Declares the three roles of the consolidation-history screen: a view that draws the history list
 * and a question-count picker, a presenter that asks for further pages, and a model that loads
 * pages through a callback and reports whether a load is running.
 */
package net.lanrelor.zldd_student.ui.statsconsolidations;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface StatsConsolidationsContract {

    interface View extends BaseView<StatsConsolidationsContract.Presenter> {
        void showConsolidationHistory(JSONArray jConsolidationList);
        void displayQuestionCountSelectorDialog(int questionCount);
        void displayQuestionPickedCount(int questionCount);
    }

    interface Presenter extends BasePresenter {
        void nextPage();
    }

    interface Model extends BaseModel {
        boolean isRefreshing();
        int getNextPage();
        void getConsolidationHistory(int page,  CommonCallback callback);
    }

}
