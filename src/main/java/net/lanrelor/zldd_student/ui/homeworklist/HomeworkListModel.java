/*
 * Fetches a lesson's homework list with a single request whose JSON body carries curriculumId set
 * to the lesson id, and hands the outcome to a HomeworkListCallback.
 */
package net.lanrelor.zldd_student.ui.homeworklist;

import android.util.Log;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class HomeworkListModel implements HomeworkListContract.Model {
    private static final String TAG = HomeworkListModel.class.getSimpleName();

    private String mLessonId;
    private int mHomeworkType;

    public HomeworkListModel(int homeworkType, String lessonId) {
        mHomeworkType = homeworkType;
        mLessonId = lessonId;
    }

    @Override
    public void getLessonBeforeClassHomeworkList(HomeworkListContract.HomeworkListCallback callback) {
        RequestBody body = null;

        JSONObject params = new JSONObject();

        try {
            params.put("curriculumId", mLessonId);

            // Only type 4 sends a type field; any other type, e.g. 0, gives a body with
            // curriculumId alone.
            if (mHomeworkType == 4) {
                params.put("type", mHomeworkType);
            }

            body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        } catch (Exception e) {
            Log.e(TAG, "getLessonBeforeClassHomeworkList: ", e);
        }

        // The request is enqueued, so this method returns before either callback runs; success
        // forwards the result's homeworkList array and failure forwards the status code and
        // message.
        CommonApi.client(CommonApi.LegacyBaseUrl).getLessonBeforeClassHomework(body)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int statusCode, String msg, JSONObject result) {
                        // optJSONArray gives null when homeworkList is absent or not an array.
                        callback.onSuccess(result.optJSONArray("homeworkList"));
                    }

                    @Override
                    public void onFail(int statusCode, String msg, JSONObject result) {
                        callback.onFail(statusCode, msg);
                    }
                }));
    }
}
