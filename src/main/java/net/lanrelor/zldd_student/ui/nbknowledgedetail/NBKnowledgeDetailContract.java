/*
 * Declares the model, view and presenter roles for the knowledge detail screen: the model fetches
 * a summary through a callback, and the view displays a correct rate and an accompanying text.
 */
package net.lanrelor.zldd_student.ui.nbknowledgedetail;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

public interface NBKnowledgeDetailContract {
    interface Model extends BaseModel {
        void getKnowledgeSummary(CommonCallback callback);
    }

    interface View extends BaseView<Presenter> {
        void showCorrectRate(double rate);
        void showInspiringText(String text);
    }

    interface Presenter extends BasePresenter {

    }
}
