/*
 * Chooses, loads and opens one of three kinds of work: an existing homework by id, a
 * server-generated evaluation, or server-generated consolidation exercises. The constructor used
 * fixes the mode and builds a HomeworkModel with the matching arguments, and start() dispatches to
 * the loader for that mode. Each loader first asks the server for the work, then checks with
 * loadLocalHomework whether the package is already on the device, and otherwise downloads it with
 * fetchAndUnpackHomework and checks again. Once the package loads, the model itself goes to the
 * view as an answer board. Only homework mode can go to the result view instead, when its status
 * shows it was already answered. Progress and every failure reach the user as text through
 * troubleShootingMsg.
 */
package net.lanrelor.zldd_student.ui.homework;

import android.util.Log;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class HomeworkPresenter implements HomeworkContract.Presenter {

    private static final String TAG = "HomeworkPresenter";

    /**
     * Receives the progress messages and is told which screen to show; the presenter never touches
     * widgets itself.
     */
    private HomeworkContract.View mView;
    /**
     * The one model every path uses for server calls, local loading and downloading, and it is
     * handed on unchanged to the next screen.
     */
    private HomeworkContract.Model mModel;

    // 1: homework by id, 2: evaluation, 3: consolidation
    private int mode;

    /**
     * Package-private constructor for mode 1, where the model is built from an existing homework
     * id.
     */
    HomeworkPresenter(HomeworkContract.View view, String homeworkId) {
        this.mView = view;
        mode = HomeworkContract.MODE_HOMEWORK;
        mModel = new HomeworkModel(homeworkId);
    }

    /**
     * Mode 2 has the server generate an evaluation from subject, phase and difficulty.
     */
    HomeworkPresenter(HomeworkContract.View view, int subject, int phase, int difficulty) {
        mView = view;
        mode = HomeworkContract.MODE_EVALUATION;
        mModel = new HomeworkModel(subject, phase, difficulty);
    }

    /**
     * Mode 3 has the server generate consolidation exercises for knowledgeId and
     * expectedQuestionCount.
     */
    public HomeworkPresenter(HomeworkContract.View view, String knowledgeId, int expectedQuestionCount) {
        mView = view;
        mode = HomeworkContract.MODE_CONSOLIDATE;
        mModel = new HomeworkModel(knowledgeId, expectedQuestionCount);
    }

    @Override
    public void start() {
        // Runs exactly one loader, chosen by the mode the constructor set; a mode outside the
        // three constants does nothing.
        switch (mode) {
            case HomeworkContract.MODE_HOMEWORK:
                getHomeworkResult();
                break;
            case HomeworkContract.MODE_EVALUATION:
                getEvaluation();
                break;
            case HomeworkContract.MODE_CONSOLIDATE:
                getConsolidation();
                break;
            default:
                break;
        }
    }

    @Override
    public void getHomeworkResult() {
        // Expects the success data to carry a homeworkResult object whose answerStatus decides
        // between answering and viewing the result.
        mModel.getHomeworkResult(new ApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, JSONObject data) {
                Log.i(TAG, "onSuccess: " + code);

                JSONObject homeworkResultJson = data.optJSONObject("homeworkResult");
                // optInt returns 0 when answerStatus is absent, so a missing status is compared as
                // 0 against the three unanswered constants.
                int answerStatus = homeworkResultJson.optInt("answerStatus");

                // these statuses mean the homework has not been answered yet
                if (answerStatus == HomeworkModel.HOMEWORK_RESULT_EXPIRED_NOT_SUBMITTED ||
                answerStatus == HomeworkModel.HOMEWORK_RESULT_NOT_SUBMITTED ||
                answerStatus == HomeworkModel.HOMEWORK_RESULT_NO_SUBMIT) {

                    mView.troubleShootingMsg("未答，转到答题区");
                    mView.troubleShootingMsg("探测作业包");
                    // Looking for a local package first avoids downloading again when it was
                    // already unpacked earlier.
                    if (mModel.loadLocalHomework() != null) {
                        mView.troubleShootingMsg("本地作业信息存在，打开作业文件");
                        jumpToHomeworkAnswerBoard();
                    } else {
                        mView.troubleShootingMsg("本地作业信息不存在，获取作业信息并下载");

                        // optString gives an empty string when url is absent, so this one check
                        // covers both a missing and an empty link.
                        String hwUrl = homeworkResultJson.optString("url");
                        if (hwUrl.equals("")) {
                            mView.troubleShootingMsg("作业包信息获取失败，请重试或联系客服");
                            return;
                        }
                        // After unpacking, the package is loaded again, and the answer board opens
                        // only if that second load succeeds.
                        mModel.fetchAndUnpackHomework(hwUrl, new CommonCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                if (mModel.loadLocalHomework() != null) {
                                mView.troubleShootingMsg("打开作业文件");
                                jumpToHomeworkAnswerBoard();
                                } else {
                                    mView.troubleShootingMsg("打开失败，请重试或联系客服");
                                }
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                mView.troubleShootingMsg("作业打开失败，请重试或联系客服");
                            }
                        });
                    }
                } else {
                    // already answered, show the result
                    mView.troubleShootingMsg("已答，转到结果区");
                    // Any status not in the three unanswered ones, including unknown values, goes
                    // to the result view.
                    jumpToHomeworkResult();
                }
            }

            @Override
            public void onFail(int code, String msg, JSONObject data) {
                // Shows the server's message together with its error code so the cause is visible
                // to the user.
                mView.troubleShootingMsg("作业信息获取失败：" + msg + "(错误" + code + ")");
            }
        });
    }

    @Override
    public void getEvaluation() {
        // Mode 2 path: the model asks the server to generate an evaluation from the subject, phase
        // and difficulty given to the constructor.
        mView.troubleShootingMsg("正在生成测评");
        mModel.generateNewEvaluation(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // check locally
                if (mModel.loadLocalHomework() != null) {
                    // show answer board
                    mView.troubleShootingMsg("本地测评信息存在，打开...");
                    jumpToHomeworkAnswerBoard();
                } else {
                    // download then show answer board
                    mView.troubleShootingMsg("本地测评信息不存在，下载...");
                    // The generated-work response names its link homeworkUrl, unlike the url key
                    // read in homework mode.
                    String hwUrl = data.optString("homeworkUrl");
                    if (hwUrl == null || hwUrl.equals("")) {
                        mView.troubleShootingMsg("测评获取失败，请重试或联系客服");
                        return;
                    }
                    mModel.fetchAndUnpackHomework(hwUrl, new CommonCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            if (mModel.loadLocalHomework() != null) {
                                mView.troubleShootingMsg("打开...");
                                jumpToHomeworkAnswerBoard();
                            } else {
                                mView.troubleShootingMsg("打开失败，请重试或联系客服");
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            mView.troubleShootingMsg("测评打开失败，请重试或联系客服");
                        }
                    });
                }
            }

            @Override
            public void onFail(int code, String msg) {
                mView.troubleShootingMsg("测评生成失败：" + msg + "(错误" + code + ")");
            }
        });
    }

    @Override
    public void getConsolidation() {
        // Mode 3 path, with the same steps as the evaluation path but a different model call and
        // different message texts.
        mView.troubleShootingMsg("正在生成巩固习题");
        mModel.generateNewConsolidation(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // check locally
                if (mModel.loadLocalHomework() != null) {
                    // show answer board
                    mView.troubleShootingMsg("本地巩固习题信息存在，打开...");
                    jumpToHomeworkAnswerBoard();
                } else {
                    // download then show answer board
                    mView.troubleShootingMsg("本地巩固习题信息不存在，下载...");
                    // An empty or missing homeworkUrl ends this path after a message, with no
                    // download attempted.
                    String hwUrl = data.optString("homeworkUrl");
                    if (hwUrl == null || hwUrl.equals("")) {
                        mView.troubleShootingMsg("巩固习题获取失败，请重试或联系客服");
                        return;
                    }
                    mModel.fetchAndUnpackHomework(hwUrl, new CommonCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            if (mModel.loadLocalHomework() != null) {
                                mView.troubleShootingMsg("打开...");
                                jumpToHomeworkAnswerBoard();
                            } else {
                                mView.troubleShootingMsg("打开失败，请重试或联系客服");
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            mView.troubleShootingMsg("巩固习题打开失败，请重试或联系客服");
                        }
                    });
                }
            }

            @Override
            public void onFail(int code, String msg) {
                mView.troubleShootingMsg("巩固习题生成失败："+ msg + "(错误" + code + ")");
            }
        });
    }

    @Override
    public void jumpToHomeworkResult() {
        // Passes the whole model, so the result screen reads from the same state this presenter
        // loaded.
        mView.setAsResult(mModel);
    }

    @Override
    public void jumpToHomeworkAnswerBoard() {
        // Every loading path ends here once loadLocalHomework has returned a non-null package.
        mView.setAsAnswerBoard(mModel);
    }
}
