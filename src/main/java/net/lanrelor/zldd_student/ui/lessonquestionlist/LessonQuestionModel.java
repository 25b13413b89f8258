/*
 * Fetches the in-class questions of one lesson from the server. getLessonQuestions posts a JSON
 * body holding the lesson id to the legacy client, then turns the shared API callback's success or
 * failure into the contract's callback.
 */
package net.lanrelor.zldd_student.ui.lessonquestionlist;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LessonQuestionModel implements LessonQuestionContract.Model {
    private static final String TAG = "LessonQuestionModel";

    public LessonQuestionModel() {
    }

    @Override
    public void getLessonQuestions(String lessonId, final LessonQuestionContract.LessonQuestionsCallback callback) {
        JSONObject data = new JSONObject();
        RequestBody body = null;
        try {
            // The lesson id goes under "curriculumId"; an id "42" gives the body
            // {"curriculumId":"42"}.
            data.put("curriculumId", lessonId);
            body = RequestBody.create(MediaType.parse("application/json"), data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonApi.client(CommonApi.LegacyBaseUrl)
                .inClassQuestions(body)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data) {
                        // optJSONArray gives null when "questionList" is missing or is not an
                        // array, and that null is passed on as it is.
                        callback.onSuccess(data.optJSONArray("questionList"));
                    }

                    @Override
                    public void onFail(int code, String message, JSONObject data) {
                        // The response data object is dropped; only the code and message reach the
                        // presenter.
                        callback.onFail(code, message);
                    }
                }));
    }
}
