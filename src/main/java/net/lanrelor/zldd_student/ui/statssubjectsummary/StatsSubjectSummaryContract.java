/*
 * Declares the contract for a subject summary screen: the presenter loads an evaluation summary
 * and knowledge lists keyed by a knowledge id, and the view renders both and can stop a refresh
 * indicator.
 */
package net.lanrelor.zldd_student.ui.statssubjectsummary;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface StatsSubjectSummaryContract {
    interface Presenter extends BasePresenter {
        void getSummary();

        /**
         * Results come back through the supplied callback.
         */
        void getKnowledgeChildren(String knowledgeId, CommonCallback callback);
    }

    interface View extends BaseView<Presenter> {
        /**
         * Receives whether any and whether all evaluations are done, the last submission time as a
         * long, and the array of unsubmitted items.
         */
        void displayEvalSummary(boolean doneAny, boolean doneAll, long lastSubmitTime, JSONArray unsubmitted);

        void displayKnowledgeList(String knowledgeId, JSONArray knowledgeList);

        void cancelRefreshing();
    }

    interface Model extends BaseModel {
        void getSummary(CommonCallback callback);

        void getKnowledgeList(String knowledgeId, CommonCallback callback);
    }
}
