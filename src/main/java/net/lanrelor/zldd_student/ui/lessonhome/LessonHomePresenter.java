/*
 * Loads one lesson's home data through LessonHomeModel and pushes each field to the view in a
 * fixed order, ending with stopRefreshing on both the success and the failure path. start and the
 * view's refresh both run the same request.
 */
package net.lanrelor.zldd_student.ui.lessonhome;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class LessonHomePresenter implements LessonHomeContract.Presenter {
    private LessonHomeContract.View mView;
    private LessonHomeModel mModel;

    public LessonHomePresenter(LessonHomeContract.View view, String lessonId) {
        // The model is bound to this lesson id for the presenter's lifetime.
        this.mModel = new LessonHomeModel(lessonId);
        this.mView = view;
    }

    @Override
    public void start() {
        getLessonHome();
    }

    @Override
    public void getLessonHome() {
        mModel.getLessonHome(new LessonHomeContract.LessonHomeCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int homeworkCount = data.optInt("examinationHomeworkCount");
                mView.showLessonStartHomeworks(homeworkCount);

                JSONObject schoolroomQuestion = data.optJSONObject("schoolroomQuestionInfo");


                // index is taken as the in-class question count. A count of 0, or no info object,
                // passes null content, and the view then shows its empty state.
                if (schoolroomQuestion != null && schoolroomQuestion.optInt("index") > 0) {
                    mView.showLessonQuestions("课堂习题", schoolroomQuestion.optInt("index"), schoolroomQuestion.optString("content"));

                } else {
                    mView.showLessonQuestions("课堂习题", 0, null);

                }
                mView.showLessonEndHomeworks(data.optJSONObject("afterHomework"));

                int newHomeworkCount = data.optInt("newAfterHomeworkCount");
                mView.showLessonHomeworks(newHomeworkCount);

                String liveImg = data.optString("liveImg");
                // optString gives an empty string when liveImg is absent, so no download starts
                // and any earlier preview stays.
                if (liveImg.length() > 0) mView.showLessonVideoPreview(liveImg);

                int flag = data.optInt("flag");
                boolean isFree = data.optBoolean("isFree", false);
                boolean payStatus = data.optBoolean("payStatus", false);

                mView.showPurchaseStatus(isFree, payStatus, flag);

                mView.stopRefreshing();
            }

            @Override
            public void onFail(int code, String message) {
                // Failure only ends the refresh; the views keep what the last successful load
                // showed.
                mView.stopRefreshing();
            }
        });

    }

    @Override
    public void toVideoPage() {
        mModel.getLiveUrl(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    @Override
    public void signIn() {
    }

}
