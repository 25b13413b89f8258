/*
 * Defines the view, presenter and model roles for the homework result screen: the model supplies a
 * correct rate, a JSON array of per-question results and the homework id, the presenter pushes the
 * first two to the view, and the view asks the presenter for the id.
 */
package net.lanrelor.zldd_student.ui.homeworkanswerresult;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;

import org.json.JSONArray;

public interface HomeworkAnswerResultContract {
    interface View extends BaseView<Presenter> {
        void displayCorrectRate(int correctRate);

        void displayQuestionsResult(JSONArray questionsResult);

        void displayTitle(String title);

        void displayKnowledgeResult(JSONArray knowledgeResult);

        void displayQuestionCount(int questionCount);

    }

    interface Presenter extends BasePresenter {
        String getHomeworkId();
    }

    interface Model extends BaseModel {
        int getCorrectRate();

        JSONArray getQuestionsResult();

        String getId();
    }

}
