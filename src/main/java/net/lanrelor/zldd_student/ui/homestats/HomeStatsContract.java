/*
 * Defines the stats home screen as view, presenter and model roles. The presenter asks the model
 * for subjects through a CommonCallback and passes the resulting JSONArray to the view's
 * showSubjects. Each subject entry carries "name", "subject" and "phase".
 */
package net.lanrelor.zldd_student.ui.homestats;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface HomeStatsContract {

    interface View extends BaseView<Presenter>{
        void showSubjects(JSONArray data);
    }

    interface Presenter extends BasePresenter{
        void getSubjects();

        void getKnowledgeList(int subjectId, int phase, String subjectName);
    }

    interface Model extends BaseModel{
        void getSubjects(CommonCallback callback);
    }
}
