/*
 * Tracks which question of a homework is on screen and turns the students' answers into one
 * submission. Navigation wraps the current index around the question list. The answer-card summary
 * walks every question: nested questions count each child, image questions count as answered when
 * they hold local images, and other questions need a non-empty answer. Submit collects the image
 * answers of all questions. With none it posts the JSON at once; otherwise it fetches an upload
 * token, then resolves, compresses and uploads each image and posts only after every upload
 * succeeded. The two progress counters are shared fields that each submit resets.
 */
package net.lanrelor.zldd_student.ui.homeworkanswerboard;

import android.content.Context;
import android.net.Uri;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lanrelor.zldd_student.ZlddStudentApplication;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonMessageCallback;
import net.lanrelor.zldd_student.models.question.ImageAnswer;
import net.lanrelor.zldd_student.models.question.ImageQuestion;
import net.lanrelor.zldd_student.models.question.NestedQuestion;
import net.lanrelor.zldd_student.models.question.Question;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardModel;
import net.lanrelor.zldd_student.ui.homework.HomeworkModel;
import net.lanrelor.zldd_student.util.ImageUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkAnswerBoardModel implements HomeworkAnswerBoardContract.Model {
    private static final String TAG = HomeworkAnswerBoardModel.class.getSimpleName();

    private HomeworkModel mHomeworkModel;
    /**
     * Zero-based position in the homework's question list; setCurrentIndex keeps it between 0 and
     * size-1.
     */
    private int currentIndex = 0;
    /**
     * Progress counters shown in the upload messages; nImageSubmitted goes up once per successful
     * upload.
     */
    private int nImageSubmitted = 0;
    private int nImageTotal = 0;

    public HomeworkAnswerBoardModel(HomeworkModel homeworkModel) {
        this.mHomeworkModel = homeworkModel;
    }

    public AnswerBoardModel getQuestionModel(int index) {
        return mHomeworkModel.getQuestionModelByIndex(index);
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setCurrentIndex(int newIndex) {
        int size = mHomeworkModel.getSize();
        // Adding size before the modulo wraps in both directions: with size 5, newIndex -1 gives
        // (-1+5)%5 = 4 and newIndex 5 gives 0. This holds for any newIndex not below -size. With
        // no questions the index is left unchanged.
        if (size != 0)
            this.currentIndex = (newIndex + size) % size;
        else
            Log.i(TAG, "setCurrentIndex: ---- - == 0");
    }

    @Override
    public AnswerBoardModel getCurrentModel() {
        return mHomeworkModel.getQuestionModelByIndex(currentIndex);
    }

    @Override
    public int getSize() {
        return mHomeworkModel.getSize();
    }

    @Override
    public ArrayList<AnswerCardItem> getStudentAnswerSummary() {
        // A nested question adds one item per child and none for itself, so the list can be longer
        // than getSize().
        ArrayList<AnswerCardItem> answerSummaryList = new ArrayList<>();
        for (int i = 0; i < mHomeworkModel.getSize(); i++) {
            AnswerBoardModel questionModel = getQuestionModel(i);
            Question question = questionModel.getQuestion();
            if (question.hasChildren()) {
                for (Question child : ((NestedQuestion) question).getChildren()) {
                    String answer = child.getAnswerString();
                    // Null and the empty string both count as unanswered.
                    boolean questionAnswered = answer != null && !answer.equals("");
                    answerSummaryList.add(
                            new AnswerCardItem(
                                    child.getFullIndexString(),
                                    questionAnswered
                            )
                    );
                }
            } else if (question instanceof ImageQuestion) {
                // Image questions are judged by the number of locally chosen image URIs, not by an
                // answer string.
                List<Uri> localAnswer = ((ImageQuestion) question).getLocalAnswer();
                boolean questionAnswered = localAnswer.size() > 0;
                answerSummaryList.add(
                        new AnswerCardItem(
                                questionModel.getQuestion().getFullIndexString(),
                                questionAnswered
                        )
                );
            }
            else {
                String answer = questionModel.getAnswer();
                boolean questionAnswered = answer != null && !answer.equals("");
                answerSummaryList.add(
                        new AnswerCardItem(
                                questionModel.getQuestion().getFullIndexString(),
                                questionAnswered
                        )
                );
            }
        }
        return answerSummaryList;
    }

    @Override
    public boolean haveUnansweredQuestion() {
        // Rebuilds the whole summary on each call and stops at the first unanswered item.
        for(AnswerCardItem answerCardItem: getStudentAnswerSummary()) {
            if(!answerCardItem.value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getUnansweredQuestionCount() {
        int ans = 0;
        for (AnswerCardItem answerCardItem: getStudentAnswerSummary()) {
            if (!answerCardItem.value) {
                ans++;
            }
        }
        return ans;
    }

    @Override
    public void submit(CommonMessageCallback callback) {

        List<ImageAnswer.Item> imageAnswerList = getImageAnswerList();
        // Reset before any upload starts, so the progress count begins from zero for this
        // submission; nImageTotal is the denominator.
        nImageSubmitted = 0;
        nImageTotal = imageAnswerList.size();
        // With no images, no upload token is requested and the JSON is posted straight away.
        if (imageAnswerList.size() == 0) {
            doSubmit(callback);
        } else {
            uploadMedia(imageAnswerList, callback);
        }

    }

    private List<ImageAnswer.Item> getImageAnswerList() {
        // gather images to be uploaded
        List<ImageAnswer.Item> imageAnswerList = new ArrayList<>();
        for(int i = 0; i < mHomeworkModel.getSize(); i++) {
            // Each question model adds its own image items, in question order.
            imageAnswerList.addAll(getQuestionModel(i).getImageAnswer());
        }
        return imageAnswerList;
    }

    private void uploadMedia(List<ImageAnswer.Item> imageAnswerList, CommonMessageCallback callback) {

        // The token comes from a different base URL than the homework submission.
        CommonApi.client(CommonApi.LegacyBaseUrl2).getUploadToken().enqueue(ApiClient.callback(new ApiCallBack() {

            @Override
            public void onSuccess(int statusCode, String msg, JSONObject obj) {
                // upload to cdn
                String token = obj.optString("token");
                String path = obj.optString("prefix");
                String origin = obj.optString("origin");
                // optString returns "" for a missing key, so the empty check is what selects the
                // fixed fallback host.
                origin = origin == null || origin.equals("") ? "http://test.res.homework-service.example" : origin;

                Context context = ZlddStudentApplication.getContext();
                // The anonymous classes below need an effectively final copy because origin is
                // reassigned above.
                String finalOrigin = origin;
                // Items go in turn through path resolution, compression and upload. An exception
                // in any stage ends the stream through the error consumer, so doSubmit runs only
                // after every item has uploaded.
                Flowable.fromIterable(imageAnswerList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<ImageAnswer.Item, ImageAnswer.Item>() {
                            @Override
                            public ImageAnswer.Item apply(ImageAnswer.Item imageAnswerItem) throws Exception {
                                // add originalFilePath to the item
                                Log.i("Compressor", "apply: file uri: " + imageAnswerItem.getLocalAnswer().toString());
                                // check for existing path
                                if (imageAnswerItem.getLocalOriginalPath() == null) {
                                    String convertedPath = ImageUtil.getImgPath(context, imageAnswerItem.getLocalAnswer());
                                    Log.i("Compressor", "apply: converted file path: " + convertedPath);
                                    imageAnswerItem.setLocalOriginalPath(convertedPath);
                                }

                                return imageAnswerItem;
                            }
                        })
                        .observeOn(Schedulers.io())
                        .map(new Function<ImageAnswer.Item, ImageAnswer.Item>() {
                            @Override
                            public ImageAnswer.Item apply(ImageAnswer.Item imageAnswerItem) throws Exception {
                                Log.i("Compressor", "apply: prepare to compress: " + imageAnswerItem.getLocalAnswer().toString());
                                String localPath = imageAnswerItem.getLocalOriginalPath();

                                // Compressor writes a new file; the item keeps both the original
                                // path and the compressed file.
                                File compressedImageFile = new Compressor(context)
                                        .compressToFile(new File(localPath));
                                Log.i("Compressor", "apply: compressed one file: "
                                        + imageAnswerItem.getLocalAnswer().toString()
                                        + " to "
                                        + compressedImageFile.getAbsolutePath());
                                Log.i("Compressor", "apply: compressed size: "
                                        + compressedImageFile.length());
                                imageAnswerItem.setCompressedFile(compressedImageFile);

                                return imageAnswerItem;
                            }
                        })
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<ImageAnswer.Item>() {
                            @Override
                            public void accept(ImageAnswer.Item imageAnswerItem) throws Exception {
                                // Files above the 1 MB threshold are sent in 512 KB chunks; both
                                // timeouts are in seconds.
                                Configuration config = new Configuration.Builder()
                                        .chunkSize(512 * 1024)  // 分片上传时，每片的大小
                                        .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                                        .connectTimeout(10) // 链接超时，单位秒
                                        .useHttps(CommonApi.uploadOverHttps)
                                        .responseTimeout(60) // 服务器响应超时，单位秒
                                        .zone(CommonApi.uploadZone) // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                                        .build();

                                UploadManager manager = new UploadManager(config);
                                // A random UUID after the server's prefix gives each upload its
                                // own key, so a repeated submission never overwrites earlier
                                // images.
                                String fileKey = path + UUID.randomUUID().toString();
                                ResponseInfo uploadResult = manager.syncPut(imageAnswerItem.getCompressedFile(), fileKey, token, null);

                                if (uploadResult.isOK()) {
                                    Log.i("Compressor", "accept: uploadResult.path: " + fileKey);
                                    Log.i("Compressor", "accept: uploadResult: " + uploadResult.response.toString());
                                    // With origin O and prefix P, the stored answer becomes
                                    // "O/P<uuid>".
                                    imageAnswerItem.setRemoteAnswer(finalOrigin + "/" + fileKey);
                                    nImageSubmitted++;
                                    // Progress goes out through onMessage with code 0 and is
                                    // called from the io thread. For example, the second of three
                                    // uploads reports "2/3".
                                    callback.onMessage(0, "已上传图片 " + nImageSubmitted + "/" + nImageTotal + "，" + "请等待图片答案上传完成");
                                } else {
                                    // Ends the stream through the error consumer, so nothing is
                                    // submitted without this image.
                                    throw new Exception(uploadResult.error);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("Compressor", "accept: compression error: ", throwable);
                                // Both compression and upload failures end up here, and the caller
                                // gets -1 with a fixed message.
                                callback.onFail(-1, "图片上传失败，请稍后重试");
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                Log.i("Compressor", "run: compression and upload complete");
                                // onComplete fires only after every item has passed all three
                                // stages.
                                doSubmit(callback);
                            }
                        });

            }

            @Override
            public void onFail(int statusCode, String msg, JSONObject obj) {
                // A failed token request passes the server's status code on, with the same
                // upload-failure message.
                callback.onFail(statusCode, "图片上传失败，请稍后重试");
            }

        }));
    }

    /**
     * Builds {homeworkId, replyList}, where replyList joins every question's exported answer array
     * into one flat array, and posts it.
     */
    public void doSubmit(CommonMessageCallback callback) {
        Log.i(TAG, "submit: 提交作业");
        RequestBody requestBody = null;

        try {
            JSONObject submitReq = new JSONObject();
            submitReq.put("homeworkId", mHomeworkModel.getId());
            JSONArray replyList = new JSONArray();
            for(int i = 0; i < mHomeworkModel.getSize(); i++) {
                JSONArray answerArray = getQuestionModel(i)
                        .getQuestion()
                        .exportAnswerForSubmit();
                for (int j = 0; j < answerArray.length(); j++) {
                    // A question can export several replies; all of them are added at the same
                    // level.
                    replyList.put(answerArray.get(j));
                }
            }
            submitReq.put("replyList", replyList);
            requestBody = RequestBody.create(MediaType.parse("application/json"),
                    submitReq.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The homework is posted to a different base URL than the token request.
        CommonApi.client(CommonApi.LegacyBaseUrl)
                .submitHomework(requestBody).enqueue(ApiClient.callback(new ApiCallBack() {

            @Override
            public void onSuccess(int statusCode, String response, JSONObject obj) {
                // The server's JSON object goes straight to the caller.
                callback.onSuccess(obj);

            }

            @Override
            public void onFail(int statusCode, String response, JSONObject obj) {
                callback.onFail(statusCode, response);

            }
        }));
    }

    /**
     * item classes are for display in the answer summary popup
     */
    public class AnswerCardItem {
        /**
         * key is the question's full index string; value is whether it counts as answered.
         */
        public String key;
        public boolean value;

        public AnswerCardItem(String key, boolean value) {
            this.key = key;
            this.value = value;
        }
    }
}
