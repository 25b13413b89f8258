package net.lanrelor.zldd_student.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.fragments.BaseFragment;
import net.lanrelor.zldd_student.ui.homeworkanswerboard.HomeworkAnswerBoardFragment;
import net.lanrelor.zldd_student.ui.homeworkanswerboard.HomeworkAnswerBoardModel;
import net.lanrelor.zldd_student.ui.homeworkanswerresult.HomeworkAnswerResultFragment;
import net.lanrelor.zldd_student.ui.homeworkanswerresult.HomeworkAnswerResultModel;
import net.lanrelor.zldd_student.util.Util;

/**
 * HomeworkActivity - 作业区的总 Activity
 * <p>
 * 在初始化时会创建 HomeworkPresenter
 *
 * @see HomeworkContract
 * @see HomeworkPresenter
 * @see HomeworkModel
 * <p>
 */

public class HomeworkActivity extends BaseActivity implements HomeworkContract.View {
    private static final String TAG = "HomeworkActivity";

    /* 模式
    一：根据 homeworkId 获取作业
    二：根据 subject, phase 以及 difficulty 做测评
    三：根据 knowledgeId 和 expectedQuestionCount 做巩固
     */
    private int mode;
    private String mHomeworkId;
    private int mSubject, mPhase;
    private int mDifficulty = -1;
    private String mKnowledgeId;
    private int mExpectedQuestionCount;

    private HomeworkContract.Presenter mPresenter;
    private BaseFragment fragment;

    private TextView tvTSMessage;
    private List<String> tsMessages = new ArrayList<>();    // 记录处理过程中的状态信息

    /**
     * 根据模式初始化并设置好 HomeworkContract.Presenter
     */
    @Override
    public void setPresenter() {
        switch (mode) {
            case HomeworkContract.MODE_HOMEWORK:
                mPresenter = new HomeworkPresenter(this, mHomeworkId);
                break;
            case HomeworkContract.MODE_EVALUATION:
                mPresenter = new HomeworkPresenter(this, mSubject, mPhase, mDifficulty);
                break;
            case HomeworkContract.MODE_CONSOLIDATE:
                mPresenter = new HomeworkPresenter(this, mKnowledgeId, mExpectedQuestionCount);
                break;
        }
    }

    /**
     * 绑定实例环节，初始化成员变量
     */
    @Override
    protected void bindViewInstance() {
        tvTSMessage = findViewById(R.id.tv_homework_processing_status);
    }

    /**
     * 设置事件监听
     */
    @Override
    protected void setListener() {
    }

    /**
     * 从 Intent 中获取需要的元素
     */
    @Override
    protected void getFromIntent() {
        Intent intent = getIntent();

        //获取展示信息的 Fragment 模式
        mode = intent.getIntExtra("mode", 0);

        mHomeworkId = intent.getStringExtra("homeworkId");   //模式一

        mSubject = intent.getIntExtra("subject", -1);   //模式二
        mPhase = intent.getIntExtra("phase", -1);
        // -1 is the value HomeworkModel treats as no difficulty, so a launch without this extra
        // sends no difficulty field.
        mDifficulty = intent.getIntExtra("difficulty", -1);

        mKnowledgeId = intent.getStringExtra("knowledgeId");    //模式三
        mExpectedQuestionCount = intent.getIntExtra("expectedQuestionCount", -1);
    }

    // ---------- Intent 相关 ----------

    /**
     * 启动作业区模式一
     *
     * @param homeworkId 作业 id
     */
    public static void actionStart(Context context, String homeworkId) {
        Intent intent = new Intent(context, HomeworkActivity.class);
        intent.putExtra("mode", HomeworkContract.MODE_HOMEWORK);
        intent.putExtra("homeworkId", homeworkId);
        context.startActivity(intent);
    }

    /**
     * 启动作业区模式二 - 测评
     */
    public static void actionEvaluationStart(
            FragmentActivity activity,
            int subject,
            int phase,
            int difficulty) {
        Intent intent = new Intent(activity, HomeworkActivity.class);
        intent.putExtra("mode", HomeworkContract.MODE_EVALUATION);
        intent.putExtra("subject", subject);
        intent.putExtra("phase", phase);
        intent.putExtra("difficulty", difficulty);
        // Started for result with request code 1002; mode one uses plain startActivity and returns
        // no result.
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_ANSWER_EVALUATION);
    }

    /**
     * 启动作业区模式三 - 巩固
     */
    public static void actionConsolidationStart(
            FragmentActivity activity,
            String knowledgeId,
            int expectedQuestionCount) {
        Intent intent = new Intent(activity, HomeworkActivity.class);
        intent.putExtra("mode", HomeworkContract.MODE_CONSOLIDATE);
        intent.putExtra("knowledgeId", knowledgeId);
        intent.putExtra("expectedQuestionCount", expectedQuestionCount);
        // Request code 1003 keeps consolidation results apart from evaluation ones (1002) in the
        // caller.
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_ANSWER_CONSOLIDATE);
    }

    /**
     * 填充布局
     */
    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_homework);
    }

    /**
     * Guards fragment commits, since a commit after onSaveInstanceState throws
     * IllegalStateException. initData and onStart set it true; onSaveInstanceState and onStop
     * clear it, so setAsAnswerBoard changes no fragments while the activity is stopped.
     */
    private boolean isActivityAlive = false;

    /**
     * The model setAsAnswerBoard got while the activity was stopped; onStart shows it.
     */
    private HomeworkContract.Model pendingAnswerBoard;

    /**
     * 初始化数据
     * <p>
     * 设置 Presenter 并启动
     */
    @Override
    protected void initData() {
        isActivityAlive = true;
        setPresenter();
        // setPresenter must run first, because start() is called on the presenter it assigns.
        mPresenter.start();
    }

    @Override
    public void troubleShootingMsg(String msg) {
        // Messages accumulate for the activity's life and the whole list is redrawn each time, one
        // per line. The update is posted because callers may be off the UI thread, so the list
        // is only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tsMessages.add(msg);
                tvTSMessage.setText(Util.joinString("\n", tsMessages));
            }
        });
    }

    @Override
    public void toastMsg(String msg) {
        toast(msg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared once the state is saved, because committing a fragment transaction from here on
        // would throw.
        isActivityAlive = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityAlive = true;
        if (pendingAnswerBoard != null) {
            setAsAnswerBoard(pendingAnswerBoard);
            pendingAnswerBoard = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityAlive = false;
    }

    /**
     * 将 Activity 展示为作答板
     */
    @Override
    public void setAsAnswerBoard(final HomeworkContract.Model model) {
        // 修改 ActionBar 标题
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActionBarTitle("题目作答");
            }
        });

        // 确保 Activity 未被销毁，再执行 commit()
        if (isActivityAlive) {
            FragmentManager fm = getSupportFragmentManager();
            HomeworkAnswerBoardFragment f = (HomeworkAnswerBoardFragment) fm.findFragmentById(R.id.frame_homework);
            // A fragment already in the frame is kept, so repeated calls neither replace it nor
            // build a new model.
            if (f == null) {
                f = new HomeworkAnswerBoardFragment();
                // The board model needs the concrete HomeworkModel; any other Model implementation
                // fails this cast.
                HomeworkAnswerBoardModel m = new HomeworkAnswerBoardModel((HomeworkModel) model);
                f.setPresenter(m);
                fm.beginTransaction().replace(R.id.frame_homework, f).commit();
            }
        } else {
            pendingAnswerBoard = model;
        }

        // 隐藏状态文本
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTSMessage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 将 Activity 设置为作业结果 Fragment
     */
    @Override
    public void setAsResult(final HomeworkContract.Model model) {
        // 修改 ActionBar 标题
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActionBarTitle("作答结果");
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        HomeworkAnswerResultFragment f = (HomeworkAnswerResultFragment) fm.findFragmentById(R.id.frame_homework);
        if (f == null) {
            f = new HomeworkAnswerResultFragment();
            // getResult() is null until HomeworkModel.getHomeworkResult has succeeded, so this
            // must follow that call's success.
            HomeworkAnswerResultModel m = new HomeworkAnswerResultModel(mHomeworkId, ((HomeworkModel) model).getResult());
            f.setPresenter(m);
            // The result may arrive after the state is saved; it is shown when the user returns.
            fm.beginTransaction().replace(R.id.frame_homework, f).commitAllowingStateLoss();
        }

        // 隐藏状态文本
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTSMessage.setVisibility(View.GONE);
            }
        });
    }

    // ---------- ActionBar 配置 ----------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow simply finishes this activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
