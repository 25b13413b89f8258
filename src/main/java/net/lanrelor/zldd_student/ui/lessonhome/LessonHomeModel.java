/*
 * Sends the lesson home, sign-in and live URL requests for one lesson id through the legacy base
 * URL client, and adapts each response to the narrower contract callbacks. Calls are enqueued, so
 * results arrive later through those callbacks.
 */
package net.lanrelor.zldd_student.ui.lessonhome;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LessonHomeModel implements LessonHomeContract.Model {
    private static final String TAG = "LessonHomeModel";
    /**
     * Fixed at construction; every request is keyed by it.
     */
    String lessonId;

    public LessonHomeModel(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public void getLessonHome(final LessonHomeContract.LessonHomeCallback callback) {
        RequestBody body = null;
        JSONObject params = new JSONObject();

        try {
            params.put("curriculumId", lessonId);
            body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonApi.client(CommonApi.LegacyBaseUrl).lessonHome(body)
                .enqueue(
                        ApiClient.callback(
                                new ApiCallBack() {
                                    @Override
                                    public void onSuccess(int code, String message, JSONObject data) {
                                        callback.onSuccess(data);
                                    }

                                    @Override
                                    public void onFail(int code, String message, JSONObject data) {
                                        callback.onFail(code, message);
                                    }
                                }
                        )
                );
    }

    @Override
    public void lessonSignIn(final LessonHomeContract.LessonSignCallback callback) {
        RequestBody body = null;
        JSONObject params = new JSONObject();

        try {
            params.put("curriculumId", lessonId);
            body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonApi.client(CommonApi.LegacyBaseUrl).lessonSignIn(body)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail(int code, String message, JSONObject data) {
                        callback.onFail(code, message);
                    }
                }));
    }

    @Override
    public void getLiveUrl(final CommonCallback callback) {
        CommonApi.client(CommonApi.LegacyBaseUrl).liveUrl(
                lessonId
        ).enqueue(
                ApiClient.callback(
                        new ApiCallBack() {
                            @Override
                            public void onSuccess(int code, String message, JSONObject data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFail(int code, String message, JSONObject data) {
                                callback.onFail(code, message);
                            }
                        }
                )
        );

    }
}
