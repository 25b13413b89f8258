/*
 * Defines the homework area's MVP contract: HomeworkActivity reads one of the three mode constants
 * from its Intent to choose a HomeworkPresenter constructor. The View takes status and toast
 * messages and switches between the answer board and the result screen. The Model does the network
 * and file work and reports back through callbacks.
 */
package net.lanrelor.zldd_student.ui.homework;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

/**
 * HomeworkContract - MVP
 */
public interface HomeworkContract {

    // 模式一：普通模式
    int MODE_HOMEWORK = 1;
    // 模式二：测评
    int MODE_EVALUATION = 2;
    // 模式三：巩固
    int MODE_CONSOLIDATE = 3;

    /**
     * HomeworkActivity implements this; setAsAnswerBoard and setAsResult there cast the Model to
     * HomeworkModel.
     */
    interface View extends BaseView<Presenter> {
        void troubleShootingMsg(String msg);

        void setAsAnswerBoard(Model model);

        void setAsResult(Model model);

        void toastMsg(String msg);
    }

    interface Presenter extends BasePresenter {
        void jumpToHomeworkAnswerBoard();

        void jumpToHomeworkResult();

        void getHomeworkResult();

        void getConsolidation();

        void getEvaluation();
    }

    /**
     * Asynchronous methods answer through their callbacks; only loadLocalHomework returns its
     * result directly.
     */
    interface Model extends BaseModel {
        void getHomeworkResult(ApiCallBack callBack);

        JSONObject loadLocalHomework();

        void fetchAndUnpackHomework(String fileUrl, CommonCallback callback);

        void generateNewEvaluation(final CommonCallback callback);

        void getNewEvaluationProgress(final CommonCallback callback);

        void generateNewConsolidation(final CommonCallback callback);

        void getNewConsolidationProgress(final CommonCallback callback);
    }
}
