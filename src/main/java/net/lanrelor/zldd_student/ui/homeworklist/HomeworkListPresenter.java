/*
 * Connects the homework list view to a HomeworkListModel it creates from the type and lesson id;
 * start and each refresh run the same fetch, whose callback either shows the list or toasts the
 * failure message.
 */
package net.lanrelor.zldd_student.ui.homeworklist;

import org.json.JSONArray;

public class HomeworkListPresenter implements HomeworkListContract.Presenter {
    private HomeworkListContract.View mView;
    private HomeworkListContract.Model mModel;

    /**
     * Package-private, so only code in this package can create it; the model is built here from
     * the two values rather than passed in.
     */
    HomeworkListPresenter(HomeworkListContract.View view, int homeworkType, String lessonId) {
        mView = view;
        mModel = new HomeworkListModel(homeworkType, lessonId);
    }

    @Override
    public void start() {
        getHomeworkList();
    }

    @Override
    public void getHomeworkList() {
        mModel.getLessonBeforeClassHomeworkList(new HomeworkListContract.HomeworkListCallback() {
            @Override
            public void onSuccess(JSONArray homeworkList) {
                // The list is shown before the refresh spinner stops; on failure the spinner
                // stops too.
                mView.displayHomeworkList(homeworkList);
                mView.endRefreshing();
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toastMsg(msg);
                mView.endRefreshing();
            }
        });
    }
}
