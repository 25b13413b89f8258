/*
 * Declares the evaluation history roles: the Model pages data and reports whether a load is
 * running, the Presenter asks for pages, and the View shows the whole list or a message.
 */
package net.lanrelor.zldd_student.ui.evalhistory;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface EvalHistoryContract {

    interface Model extends BaseModel {

        /**
         * In EvalHistoryModel this returns -1 once no further pages remain.
         */
        int getNextPage();

        void getEvalHistory(int page, CommonCallback callback);

        boolean isRefreshing();
    }


    interface Presenter extends BasePresenter {
        void nextPage();
    }


    interface View extends BaseView<Presenter> {
        void showEvalHistory(JSONArray list);

        void toast(String msg);
    }
}
