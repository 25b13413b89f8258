/*
 * Loads one question from the server, either an in-class lesson question or a homework question
 * depending on which constructor was used, and keeps the result in answerBoardModel for getAnswer,
 * submitAnswer and judgeAnswer. The homework constructor leaves answerBoardModel null, so in that
 * mode a fetch must succeed before submit or getAnswer is called. Submitting first uploads any
 * image answers: it gets an upload token, resolves each image's file path on the main thread,
 * compresses and uploads each image on io threads, and stores the resulting URL on the item. The
 * answer list is posted only after every image has uploaded. Judging sends the rating to the
 * homework or the lesson endpoint, chosen by whether a homework id is set.
 */
package net.lanrelor.zldd_student.ui.questionanswerboard;

import android.content.Context;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import id.zelory.compressor.Compressor;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.lanrelor.zldd_student.ZlddStudentApplication;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.models.question.ImageAnswer;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardModel;
import net.lanrelor.zldd_student.util.ImageUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAnswerBoardModel implements QuestionAnswerBoardContract.Model
{
    private static final String TAG = QuestionAnswerBoardModel.class.getSimpleName();

    private String mLessonId;
    private String mLessonQuestionId;
    private String mHomeworkId;
    private String mQuestionId;

    /**
     * Replaced by each successful fetch. The lesson constructor seeds it from the ids alone, and
     * the homework constructor leaves it null.
     */
    private AnswerBoardModel answerBoardModel;

    public QuestionAnswerBoardModel(String lessonId, String lessonQuestionId)
    {
        this.mLessonId = lessonId;
        this.mLessonQuestionId = lessonQuestionId;
        // This model has ids but no question data until fetchLessonQuestion replaces it.
        answerBoardModel = new AnswerBoardModel(mLessonId, mLessonQuestionId);
    }

    /**
     * The flag only distinguishes this overload and is not stored.
     */
    public QuestionAnswerBoardModel(String homeworkId, String questionId, int flag)
    {
        this.mHomeworkId = homeworkId;
        this.mQuestionId = questionId;
    }

    @Override
    public void fetchQuestion(QuestionAnswerBoardContract.FetchQuestionCallback callback)
    {
        // Uses the same both-ids test as the activity, so the fetch matches the constructor that
        // was chosen.
        if (mHomeworkId != null && mQuestionId != null)
        {
            fetchHomeworkQuestion(callback);
        }
        else
        {
            fetchLessonQuestion(callback);
        }
    }

    @Override
    public void fetchLessonQuestion(final QuestionAnswerBoardContract.FetchQuestionCallback callback)
    {
        Log.i(TAG, "fetchQuestion: 准备获取课堂习题");

        JSONObject params = new JSONObject();
        // If building the body throws, requestBody stays null and the call below is still enqueued
        // with it.
        RequestBody requestBody = null;
        try
        {
            params.put("curriculumQuestionId", mLessonQuestionId);
            requestBody = RequestBody.create(MediaType.parse("application/json"), params.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        CommonApi.client(CommonApi.LegacyBaseUrl)
                .getInClassQuestion(requestBody).enqueue(ApiClient.callback(new ApiCallBack()
        {
            @Override
            public void onSuccess(int code, String msg, JSONObject resp)
            {
                JSONObject questionJson = resp.optJSONObject("curriculumQuestionInfo").optJSONObject("question");
                // A missing flag defaults to 0, so the question is treated as unanswered and
                // submitting is allowed.
                int isHaveAnswer = resp.optJSONObject("curriculumQuestionInfo").optInt("isHaveAnswer", 0);
                if (isHaveAnswer == 1)
                {
                    // have answer
                    JSONArray userAnswer = resp.optJSONObject("curriculumQuestionInfo").optJSONArray("curriculumAnswerList");

                    // The question is already answered, so the model is built with the stored
                    // answer list. Passing false makes the presenter hide the submit button and
                    // decide on judging instead.
                    answerBoardModel = new AnswerBoardModel(mLessonId, mLessonQuestionId, questionJson, userAnswer);
                    callback.onSuccess(answerBoardModel, false);
                }
                else
                {
                    // not answer
                    answerBoardModel = new AnswerBoardModel(mLessonId, mLessonQuestionId, questionJson);
                    // The question is unanswered, so the board has no answers and true lets the
                    // presenter show the submit button.
                    callback.onSuccess(answerBoardModel, true);
                }
            }

            @Override
            public void onFail(int code, String msg, JSONObject resp)
            {
                callback.onFail(code, msg);
            }
        }));
    }

    @Override
    public void fetchHomeworkQuestion(final QuestionAnswerBoardContract.FetchQuestionCallback callback)
    {
        Log.i(TAG, "fetchHomeworkQuestion: 准备获取课堂作业");

        JSONObject params = new JSONObject();
        RequestBody requestBody = null;

        try
        {
            // The server expects the question id under parentQuestionId for this request.
            params.put("homeworkId", mHomeworkId);
            params.put("parentQuestionId", mQuestionId);
            requestBody = RequestBody.create(MediaType.parse("application/json"), params.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        CommonApi.client(CommonApi.LegacyBaseUrl)
                .getHomeworkQuestion(requestBody).enqueue(ApiClient.callback(new ApiCallBack()
        {
            @Override
            public void onSuccess(int code, String msg, JSONObject resp)
            {
                JSONObject questionJson = resp.optJSONObject("homeworkQuestionInfo").optJSONObject("question");
                JSONArray homeworkAnswer = resp.optJSONObject("homeworkQuestionInfo").optJSONArray("homeworkAnswer");

                // Lesson ids are passed as empty strings and the homework ids are added instead.
                // canSubmit is always false here, so homework never shows the submit button, and
                // only the answer status decides whether the judge buttons appear.
                answerBoardModel = new AnswerBoardModel("", "", questionJson,
                        homeworkAnswer, mHomeworkId, mQuestionId);
                callback.onSuccess(answerBoardModel, false);
            }

            @Override
            public void onFail(int code, String msg, JSONObject resp)
            {
                callback.onFail(code, msg);
            }
        }));
    }

    @Override
    public String getAnswer()
    {
        // Needs a non-null answerBoardModel, which in homework mode exists only after a successful
        // fetch.
        return answerBoardModel.getAnswer();
    }

    @Override
    public void submitAnswer(final CommonCallback callback)
    {
        // Only image answers need uploading. An empty list skips the token request and submits at
        // once.
        final List<ImageAnswer.Item> imgAnswerList = answerBoardModel.getImageAnswer();

        if (imgAnswerList.size() == 0)
        {
            doSubmitAnswer(callback);
        }
        else
        {
            uploadMedia(imgAnswerList, callback);
        }
    }

    /**
     * Requests an upload token and then runs each image through path lookup, compression and
     * upload. The answer is submitted only if every image succeeds. A failure at the token stage
     * or on any single image reports onFail with the same image-upload failure message.
     */
    private void uploadMedia(final List<ImageAnswer.Item> imgAnswerList, final CommonCallback callback)
    {
        CommonApi.client(CommonApi.LegacyBaseUrl2)
                .getUploadToken().enqueue(ApiClient.callback(new ApiCallBack()
        {
            @Override
            public void onSuccess(int code, String msg, JSONObject resp)
            {
                // 获取token，分别做压缩和上传任务
                final String token = resp.optString("token");
                final String prefix = resp.optString("prefix");
                // optString gives an empty string for a missing key. In that case a fixed default
                // origin is used, so the image URLs still get a host.
                String temp = resp.optString("origin");
                if (temp == null || temp.equals(""))
                {
                    temp = "http://test.res.school-app.example";
                }
                // Copied into a final local so the upload consumer can capture it.
                final String origin = temp;
                // The application context is used so the compression work does not hold on to the
                // activity.
                final Context context = ZlddStudentApplication.getContext();

                // Items pass through the stages one at a time in list order, and the observeOn
                // calls move each stage to its own thread.
                Flowable.fromIterable(imgAnswerList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<ImageAnswer.Item, ImageAnswer.Item>()
                        {
                            @Override
                            public ImageAnswer.Item apply(ImageAnswer.Item item) throws Exception
                            {
                                Log.i("Compressor", "apply: file uri: " + item.getLocalAnswer().toString());

                                // The path is resolved only once. On a later submit of the same
                                // item, the cached path is reused and the lookup is skipped.
                                if (item.getLocalOriginalPath() == null)
                                {
                                    String imagePath = ImageUtil.getImgPath(context, item.getLocalAnswer());
                                    Log.i("Compressor", "apply: converted file path: " + imagePath);
                                    item.setLocalOriginalPath(imagePath);
                                }

                                return item;
                            }
                        })
                        .observeOn(Schedulers.io())
                        .map(new Function<ImageAnswer.Item, ImageAnswer.Item>()
                        {
                            @Override
                            public ImageAnswer.Item apply(ImageAnswer.Item item) throws Exception
                            {
                                Log.i("Compressor", "apply: prepare to compress: " + item.getLocalAnswer().toString());

                                String imagePath = item.getLocalOriginalPath();
                                // Any exception thrown during compression ends the stream and
                                // reaches the error consumer, so nothing is submitted.
                                File compressedFile = new Compressor(context)
                                        .compressToFile(new File(imagePath));
                                Log.i("Compressor", "apply: compressed one file: " + item.getLocalAnswer().toString() + " to " + compressedFile.getAbsolutePath());
                                Log.i("Compressor", "apply: compressed size: " + compressedFile.length());

                                item.setCompressedFile(compressedFile);
                                return item;
                            }
                        })
                        .observeOn(Schedulers.io())
                        .subscribe(
                                new Consumer<ImageAnswer.Item>()
                                {
                                    @Override
                                    public void accept(ImageAnswer.Item item) throws Exception
                                    {
                                        // 进行上传
                                        Configuration config = new Configuration.Builder()
                                                // 分片上传时块的大小
                                                .chunkSize(512 * 1024)
                                                // 启用分片上传的阈值
                                                .putThreshhold(1024 * 1024)
                                                // 连接超时（秒）
                                                .connectTimeout(10)
                                                // 是否使用https上传域名
                                                .useHttps(CommonApi.uploadOverHttps)
                                                // 响应超时（秒）
                                                .responseTimeout(60)
                                                // 设置区域
                                                .zone(CommonApi.uploadZone)
                                                .build();
                                        // A new UploadManager is built for each item.
                                        UploadManager uploadManager = new UploadManager(config);

                                        // The server-given prefix plus a random UUID gives each
                                        // image its own storage key.
                                        String uploadPath = prefix + UUID.randomUUID().toString();
                                        ResponseInfo info = uploadManager.syncPut(
                                                item.getCompressedFile(),
                                                uploadPath,
                                                token,
                                                null);

                                        // Only a successful upload sets the remote answer. A
                                        // failed one ends the stream with an error, so the answer
                                        // is not submitted without that image.
                                        if (info.isOK())
                                        {
                                            Log.i("Compressor", "accept: uploadResult.path: " + uploadPath);
                                            Log.i("Compressor", "accept: uploadResult: " + info.response.toString());
                                            // The stored URL is the origin, a slash, and the same
                                            // key that was uploaded.
                                            item.setRemoteAnswer(origin + "/" + uploadPath);
                                        }
                                        else
                                        {
                                            throw new IOException("upload failed: " + info.error);
                                        }
                                    }
                                }, new Consumer<Throwable>()
                                {
                                    @Override
                                    public void accept(Throwable e) throws Exception
                                    {
                                        // An error ends the stream without running the completion
                                        // action, so the answer is not submitted; the caller is
                                        // told of the failure on the main thread.
                                        Log.e("Compressor", "accept: compression error: ", e);
                                        AndroidSchedulers.mainThread().scheduleDirect(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                callback.onFail(-1, "图片上传失败，请稍后重试");
                                            }
                                        });
                                    }
                                }, new Action()
                                {
                                    @Override
                                    public void run() throws Exception
                                    {
                                        Log.i("Compressor", "run: compression and upload complete");
                                        // This runs only after the consumer has returned for every
                                        // item, so each image already has its remote answer set.
                                        // It runs on an io thread, and doSubmitAnswer only
                                        // enqueues an asynchronous request.
                                        doSubmitAnswer(callback);
                                    }
                                }
                        );
            }

            @Override
            public void onFail(int code, String msg, JSONObject resp)
            {
                // A failed token request is reported with the image-upload message, and the
                // server's own message is dropped.
                callback.onFail(code, "图片上传失败，请稍后重试");
            }
        }));
    }

    /**
     * Posts the lesson id and the question's exported answers to the in-class submit endpoint,
     * then passes the raw response or the server's code and message to the callback.
     */
    private void doSubmitAnswer(final CommonCallback callback)
    {
        JSONObject params = new JSONObject();
        RequestBody body = null;

        try
        {
            params.put("curriculumId", mLessonId);
            params.put("replyList", answerBoardModel.getQuestion().exportAnswerForSubmit());

            body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        CommonApi.client(CommonApi.LegacyBaseUrl)
                .submitInClassQuestion(body).enqueue(ApiClient.callback(new ApiCallBack()
        {
            @Override
            public void onSuccess(int code, String msg, JSONObject resp)
            {
                callback.onSuccess(resp);
            }

            @Override
            public void onFail(int code, String msg, JSONObject resp)
            {
                callback.onFail(code, msg);
            }
        }));
    }

    @Override
    public void judgeAnswer(int rate, final CommonCallback callback)
    {
        JSONObject params = new JSONObject();
        RequestBody body = null;

        try
        {
            // Here a homework id alone picks homework mode, while fetchQuestion needs both ids. If
            // neither branch matches, only the rate is sent.
            if (mHomeworkId != null)
            {
                params.put("homeworkId", mHomeworkId);
                params.put("questionId", mQuestionId);
            }
            else if (mLessonId != null && mLessonQuestionId != null)
            {
                params.put("lessonQuestionId", mLessonQuestionId);
            }

            params.put("rate", rate);
            body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        }
        catch (Exception e)
        {
            Log.e(TAG, "judgeAnswer: ", e);
        }

        (mHomeworkId != null
                ? CommonApi.client(CommonApi.LegacyBaseUrl).manualJudgeHomeworkQuestion(body)
                : CommonApi.client(CommonApi.LegacyBaseUrl).manualJudgeLessonQuestion(body))
                .enqueue(ApiClient.callback(new ApiCallBack()
        {
            @Override
            public void onSuccess(int code, String msg, JSONObject resp)
            {
                callback.onSuccess(resp);
            }

            @Override
            public void onFail(int code, String msg, JSONObject resp)
            {
                callback.onFail(code, msg);
            }
        }));
    }
}
