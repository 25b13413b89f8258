/*
 * Declares the three roles of the homework answer board: the view shows the position, toasts, the
 * submit prompt and exit; the presenter handles paging and submission; the model holds the
 * question list, the current index, the unanswered count and the answer card summary.
 */
package net.lanrelor.zldd_student.ui.homeworkanswerboard;

import java.util.ArrayList;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonMessageCallback;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardModel;

public interface HomeworkAnswerBoardContract {

    interface View extends BaseView<Presenter> {

        void setAnswerBoardFragment(HomeworkAnswerBoardModel model);

        void changeChildModel(AnswerBoardModel model);

        void showIndex(int currentIndex, int size);

        void toastMsg(String msg);

        void exit(int msgCode);

        void promptSubmitUnanswered(int unansweredCount);

        void popupAnswerCard();
    }

    interface Presenter extends BasePresenter {

        void showNextQuestion();

        void showPreviousQuestion();

        void showAnswerCard();

        void submit();

        /**
         * In the fragment shown, submit comes from the submit button and forceSubmit from
         * confirming the unanswered-questions dialog.
         */
        void forceSubmit();
    }

    interface Model extends BaseModel {

        boolean haveUnansweredQuestion();

        int getUnansweredQuestionCount();

        void submit(CommonMessageCallback callback);

        /**
         * get studentAnswerSummary
         */
        ArrayList<HomeworkAnswerBoardModel.AnswerCardItem> getStudentAnswerSummary();

        /**
         * Gives the single question model that the child answer board shows at the current index.
         */
        AnswerBoardModel getCurrentModel();

        int getCurrentIndex();

        void setCurrentIndex(int i);

        int getSize();

    }
}
