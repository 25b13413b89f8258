/*
 * Holds the data and server calls behind one homework session; each constructor fixes a mode and
 * its inputs. getHomeworkResult fetches and caches the result for getResult. loadLocalHomework
 * reads homework/<id>/question_list.json and fills the question list that getQuestionModelByIndex
 * and getSize expose. The evaluation and consolidation flows first ask the server to generate a
 * homework, which overwrites id. They then poll the same endpoint every 2000 ms until a
 * homeworkUrl appears or the shared poll limit is hit. The file-based methods therefore need id to
 * be set, so in modes two and three they must follow a successful generation.
 */
package net.lanrelor.zldd_student.ui.homework;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import net.lanrelor.zldd_student.ZlddStudentApplication;
import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.thread.FileDownloadThread;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardModel;
import net.lanrelor.zldd_student.util.FileStorage;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HomeworkModel - model of HomeworkContract
 */

public class HomeworkModel implements HomeworkContract.Model {
    private static final String TAG = "HomeworkModel";

    /**
     * 作业状态
     */
    static int
            HOMEWORK_RESULT_NOT_COUNT = -1,
            HOMEWORK_RESULT_EXPIRED_NOT_SUBMITTED = 1,
            HOMEWORK_RESULT_NOT_SUBMITTED = 2,
            HOMEWORK_RESULT_NO_SUBMIT = 3,
            HOMEWORK_RESULT_WAIT_FOR_JUDGE = 4,
            HOMEWORK_RESULT_HAVE_ANSWERED = 0;


    /**
     * Counts progress polls for both flows and is reset only by init, so the limit covers the
     * whole life of one instance. Call k sees k-1 before its check, so calls 1 to 21 send requests
     * and call 22 fails with -3.
     */
    private int progressQueryCounter;
    private boolean genHomeworkProgress = false;
    /**
     * Filled only by loadLocalHomework, which appends without clearing; the list is created empty
     * in init.
     */
    private ArrayList<AnswerBoardModel> answerBoardModelList;

    /**
     * Set by the constructor to the matching HomeworkContract mode constant.
     */
    private int mode;

    // homeworkId - 用于模式一
    private String id;

    // subject, phase, difficulty - 用于模式二
    private int mSubject, mPhase, mDifficulty;

    // knowledgeId, expectedQuestionCount - 用于模式三
    private String mKnowledgeId;
    private int mExpectedQuestionCount;

    /**
     * For mode 2 - evaluation
     */
    HomeworkModel(int subject, int phase, int difficulty) {
        this.mode = HomeworkContract.MODE_EVALUATION;

        this.mSubject = subject;
        this.mPhase = phase;
        this.mDifficulty = difficulty;

        // Each constructor ends with init, so every instance starts with a zero poll counter and
        // an empty question list.
        init();
    }

    /**
     * For mode 1 - homework
     */
    HomeworkModel(String id) {
        this.mode = HomeworkContract.MODE_HOMEWORK;

        this.id = id;

        init();
    }

    /**
     * For mode 3 - consolidation
     */
    HomeworkModel(String knowledgeId, int expectedQuestionCount) {
        this.mode = HomeworkContract.MODE_CONSOLIDATE;

        this.mKnowledgeId = knowledgeId;
        this.mExpectedQuestionCount = expectedQuestionCount;

        init();
    }

    /**
     * Runs only from the constructors; nothing else resets these fields.
     */
    private void init() {
        progressQueryCounter = 0;
        answerBoardModelList = new ArrayList<>();
    }

    /**
     * In modes two and three this is null until a generation succeeds and sets id from the
     * response.
     */
    public String getId() {
        return id;
    }

    /**
     * Stays null until getHomeworkResult succeeds; HomeworkActivity.setAsResult passes it on
     * through getResult.
     */
    private JSONObject homeworkResult;

    // 获取作业结果
    @Override
    public void getHomeworkResult(final ApiCallBack callback) {
        // If building the body throws, the trace is printed and the request below is still sent,
        // with body left null.
        JSONObject jsonPara = new JSONObject();
        RequestBody body = null;
        try {
            jsonPara.put("homeworkId", id);
            body = RequestBody.create(MediaType.parse("application/json"), jsonPara.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The wrapper caches the server result before forwarding it, so getResult sees it by the
        // time the caller's onSuccess runs. Failures are forwarded unchanged, including the result
        // object.
        CommonApi.client(CommonApi.LegacyBaseUrl)
                .getHomeworkResult(body)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int resultCode, String message, JSONObject result) {
                        homeworkResult = result;    // 记录作业结果
                        callback.onSuccess(resultCode, message, result);
                    }

                    @Override
                    public void onFail(int errCode, String errMessage, JSONObject result) {
                        callback.onFail(errCode, errMessage, result);
                    }
                }));
    }

    // 在本地查找对应的作业文件
    @Override
    public JSONObject loadLocalHomework() {
        Context context = ZlddStudentApplication.getContext();
        // The path is built from the current id, so in modes two and three it points at the
        // generated homework only after generation succeeded.
        String filePath = "homework/" + id + "/question_list.json";
        JSONObject localHomework = null;

        try {
            String localHomeworkString = FileStorage.loadFile(context, filePath);
            // A missing file, unreadable content or invalid JSON all end in the catch below, which
            // returns null.
            localHomework = new JSONObject(localHomeworkString);
            Log.i(TAG, "loadLocalHomework: 文件存在");

            // 把 homework 的 questionList 解包放到 ArrayList 里方便之后用
            // optJSONArray returns null when questionList is absent or not an array; the loop then
            // throws and the method returns null.
            JSONArray questionList = localHomework.optJSONArray("questionList");

            for (int i = 0; i < questionList.length(); i++) {
                JSONObject question = questionList.getJSONObject(i);

                // Each question is wrapped with two empty strings. Models added before a later
                // exception stay in the list even though the method then returns null.
                AnswerBoardModel model = new AnswerBoardModel("", "", question);
                answerBoardModelList.add(model);
                Log.i(TAG, "loadLocalHomework: 添加第" + (i + 1) + "题的 model");
            }
        } catch (Exception e) {
            Log.i(TAG, "loadLocalHomework: 文件不存在或发生异常");
            e.printStackTrace();
            return null;
        }

        return localHomework;
    }

    // 调用下载线程下载并解压缩 question_list.zip
    @Override
    public void fetchAndUnpackHomework(String fileUrl, CommonCallback callback) {
        Context context = ZlddStudentApplication.getContext();
        // The zip is stored in the same homework/<id>/ folder that loadLocalHomework reads.
        // FileDownloadThread runs as a new Thread, so this method returns at once and the outcome
        // arrives through callback.
        String filePath = "homework/" + id + "/question_list.zip";
        new FileDownloadThread(context, filePath, fileUrl, callback).start();
    }

    // 生成新测评
    @Override
    public void generateNewEvaluation(final CommonCallback callback) {
        JSONObject jsonPara = new JSONObject();
        RequestBody body = null;
        try {
            jsonPara.put("subject", mSubject);
            jsonPara.put("phase", mPhase);
            // -1 means no difficulty was given; it is also HomeworkActivity's default when the
            // Intent lacks the extra. In that case the key is left out of the request.
            if (mDifficulty != -1) {
                jsonPara.put("difficulty", mDifficulty);
            }
            body = RequestBody.create(MediaType.parse("application/json"), jsonPara.toString());
        } catch (JSONException e) {
            Log.e(TAG, "generateNewEvaluation: ", e);
        }
        // Creation and progress queries use the same newEvaluation endpoint; the progress body
        // differs only by the added homeworkId.
        CommonApi.client(CommonApi.LegacyBaseUrl2)
                .newEvaluation(body)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int resultCode, String message, JSONObject result) {
                        // optString gives "" if homeworkId is missing. The first progress query is
                        // delayed 2000 ms, through a Handler on the Looper of the thread running
                        // this callback.
                        id = result.optString("homeworkId");
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                getNewEvaluationProgress(callback);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onFail(int errCode, String errMessage, JSONObject result) {
                        callback.onFail(errCode, errMessage);
                    }
                }));
    }

    // 获取新测评进度
    @Override
    public void getNewEvaluationProgress(final CommonCallback callback) {
        // With a 2000 ms delay between polls, 21 queries take at least about 42 seconds before the
        // -3 timeout fires.
        if (progressQueryCounter > 20) {
            callback.onFail(-3, "超时，请退出重试或联系客服");
            return;
        }
        progressQueryCounter++;

        JSONObject jsonPara = new JSONObject();
        RequestBody body = null;
        try {
            jsonPara.put("subject", mSubject);
            jsonPara.put("phase", mPhase);
            if (mDifficulty != -1) {
                jsonPara.put("difficulty", mDifficulty);
            }
            jsonPara.put("homeworkId", id);
            body = RequestBody.create(MediaType.parse("application/json"), jsonPara.toString());
        } catch (JSONException e) {
            Log.e(TAG, "getNewEvaluationProgress: ", e);
        }
        CommonApi.client(CommonApi.LegacyBaseUrl2)
                .newEvaluation(body)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int resultCode, String message, JSONObject result) {
                        // 判断服务器端是否完成
                        String homeworkUrl = result.optString("homeworkUrl", "");
                        // optString with a default of "" cannot return null, so an empty URL is
                        // the "not ready" case; it schedules another poll, and the counter check
                        // bounds the retries.
                        if (homeworkUrl == null || homeworkUrl.equals("")) {
                            // 服务器未完成，延迟后再次调用此函数重新获取
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    getNewEvaluationProgress(callback);
                                }
                            }, 2000);
                        } else {
                            try {
                                JSONObject finalResult = new JSONObject();
                                finalResult.put("homeworkUrl", homeworkUrl);
                                // The caller receives a new object holding only homeworkUrl. Error
                                // codes here are -2 for a failed assembly and -3 for a timeout;
                                // other codes come from the server.
                                callback.onSuccess(finalResult);
                            } catch (Exception e) {
                                callback.onFail(-2, "测评信息组装失败，请退出重试或联系客服");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMessage, JSONObject result) {
                        callback.onFail(errCode, errMessage);
                    }
                }));
    }

    // 生成新巩固练习
    @Override
    public void generateNewConsolidation(final CommonCallback callback) {
        JSONObject jsonPara = new JSONObject();
        RequestBody body = null;
        try {
            jsonPara.put("knowledgeId", mKnowledgeId);
            jsonPara.put("questionCount", mExpectedQuestionCount);
            body = RequestBody.create(MediaType.parse("application/json"), jsonPara.toString());
        } catch (Exception e) {
            Log.e(TAG, "generateNewConsolidation: ", e);
        }
        CommonApi.client(CommonApi.LegacyBaseUrl2)
                .newConsolidation(body)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int resultCode, String message, JSONObject result) {
                        // Unlike the evaluation flow, the creation response is checked for
                        // homeworkUrl at once, so a consolidation can finish without any poll.
                        id = result.optString("homeworkId");

                        // Without a default, optString still returns "" for a missing key, so the
                        // empty check covers an absent URL.
                        String homeworkUrl = result.optString("homeworkUrl");
                        if (homeworkUrl == null || homeworkUrl.equals("")) {
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    getNewConsolidationProgress(callback);
                                }
                            }, 2000);
                        } else {
                            try {
                                JSONObject finalResult = new JSONObject();
                                finalResult.put("homeworkUrl", homeworkUrl);
                                callback.onSuccess(finalResult);
                            } catch (Exception e) {
                                callback.onFail(-2, "巩固信息组装失败，请退出重试或联系客服");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMessage, JSONObject result) {
                        callback.onFail(errCode, errMessage);
                    }
                }));
    }

    // 获取新巩固练习进度
    @Override
    public void getNewConsolidationProgress(final CommonCallback callback) {
        // Shares progressQueryCounter with the evaluation flow; since an instance has one mode,
        // only one flow uses it in practice.
        if (progressQueryCounter > 20) {
            callback.onFail(-3, "超时，请退出重试或联系客服");
            return;
        }
        progressQueryCounter++;

        JSONObject jsonPara = new JSONObject();
        RequestBody body = null;
        try {
            jsonPara.put("knowledgeId", mKnowledgeId);
            // The progress body sends knowledgeId and the generated homeworkId but not
            // questionCount, which only the creation request carries.
            jsonPara.put("homeworkId", id);
            body = RequestBody.create(MediaType.parse("application/json"), jsonPara.toString());
        } catch (Exception e) {
            Log.e(TAG, "getNewConsolidationProgress: ", e);
        }
        CommonApi.client(CommonApi.LegacyBaseUrl2)
                .newConsolidation(body)
                .enqueue(ApiClient.callback(new ApiCallBack() {
                    @Override
                    public void onSuccess(int resultCode, String message, JSONObject result) {
                        // 判断服务器端是否完成
                        String homeworkUrl = result.optString("homeworkUrl", "");
                        if (homeworkUrl == null || homeworkUrl.equals("")) {
                            // 服务器未完成，延迟后再次调用此函数重新获取
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    getNewConsolidationProgress(callback);
                                }
                            }, 2000);
                        } else {
                            try {
                                JSONObject finalResult = new JSONObject();
                                finalResult.put("homeworkUrl", homeworkUrl);
                                callback.onSuccess(finalResult);
                            } catch (Exception e) {
                                callback.onFail(-2, "巩固信息组装失败，请退出重试或联系客服");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMessage, JSONObject result) {
                        callback.onFail(errCode, errMessage);
                    }
                }));
    }

    // 根据序号返回题目的 model
    public AnswerBoardModel getQuestionModelByIndex(int index) {
        // Indices start at 0 and are valid only below getSize(); anything outside throws
        // IndexOutOfBoundsException, and the list is empty until loadLocalHomework has run.
        return answerBoardModelList.get(index);
    }

    // 返回题目的数目
    public int getSize() {
        return answerBoardModelList.size();
    }

    // 返回作业结果
    public JSONObject getResult() {
        // Returns null until getHomeworkResult has succeeded at least once.
        return homeworkResult;
    }
}
