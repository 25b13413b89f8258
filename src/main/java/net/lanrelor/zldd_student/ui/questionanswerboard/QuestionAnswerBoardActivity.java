/*
 * Shows the answer details for one question, either an in-class lesson question or a homework
 * question, and lets the student submit an answer or rate an existing answer as right or wrong.
 * The ids come from the launching intent, and setPresenter picks the mode from them when initData
 * runs. The presenter then calls back into this view to embed the answer board fragment and to
 * show or hide the submit and judge buttons. A submit or judge result closes the screen through
 * exit, which always returns RESULT_OK, so the caller can tell success from failure only by the
 * submitStatus extra.
 */
package net.lanrelor.zldd_student.ui.questionanswerboard;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardFragment;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardModel;

/**
 * 展示课堂习题或作业题目的作答详情，可提交作答或对作答进行判定
 */
public class QuestionAnswerBoardActivity extends BaseActivity implements QuestionAnswerBoardContract.View,
                                                                         View.OnClickListener
{
    /**
     * Created in setPresenter during initData and used by onClick, so it stays null until initData
     * has run.
     */
    private QuestionAnswerBoardContract.Presenter mPresenter;

    /**
     * Lesson mode uses the first pair of ids and homework mode uses the second pair; any of them
     * is null when the intent has no such extra.
     */
    private String mLessonId;
    private String mLessonQuestionId;
    private String mHomeworkId;
    private String mQuestionId;


    /**
     * The container that createAnswerBoard fills with the AnswerBoardFragment.
     */
    private FrameLayout frameWrapper;
    private Button btnSubmit;
    private Button btnJudgeWrong;
    private Button btnJudgeRight;

    @Override
    protected void bindViewInstance()
    {
        frameWrapper = findViewById(R.id.frame_question_answerboard_wrapper);
        btnSubmit = findViewById(R.id.btn_question_answerboard_submit);
        btnJudgeWrong = findViewById(R.id.btn_question_answerboard_judge_wrong);
        btnJudgeRight = findViewById(R.id.btn_question_answerboard_judge_right);
    }

    @Override
    protected void getFromIntent()
    {
        // getStringExtra returns null for a missing key, and setPresenter uses those nulls to
        // choose the mode.
        Intent intent = getIntent();
        mLessonId = intent.getStringExtra("lessonId");
        mLessonQuestionId = intent.getStringExtra("lessonQuestionId");
        mHomeworkId = intent.getStringExtra("homeworkId");
        mQuestionId = intent.getStringExtra("questionId");
    }

    @Override
    protected void setLayoutContentView()
    {
        setContentView(R.layout.activity_question_answerboard);
        setActionBarTitle("作答详情");
    }

    @Override
    protected void setListener()
    {
        btnSubmit.setOnClickListener(this);
        btnJudgeWrong.setOnClickListener(this);
        btnJudgeRight.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void setPresenter()
    {
        // Homework mode needs both homework ids. If only one is set, for example homeworkId
        // present and questionId missing, the lesson constructor is used with whatever lesson ids
        // were passed, possibly null.
        if (mHomeworkId != null && mQuestionId != null)
        {
            // The trailing 1 only selects the homework overload, and the model constructor stores
            // nothing from it.
            mPresenter = new QuestionAnswerBoardPresenter(this, mHomeworkId, mQuestionId, 1);
        }
        else
        {
            mPresenter = new QuestionAnswerBoardPresenter(this, mLessonId, mLessonQuestionId);
        }
    }

    @Override
    public void exit(int submitStatus)
    {
        // Zero means success and any other value means failure. Both branches finish with
        // RESULT_OK and differ only in the toast and in the submitStatus extra of 0 or 1.
        if (submitStatus == 0)
        {
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("submitStatus", 0);
            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("submitStatus", 1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void createAnswerBoard(AnswerBoardModel model)
    {
        FragmentManager fm = getSupportFragmentManager();
        // If the container already holds a fragment, for example one restored by the
        // FragmentManager after the activity was recreated, that fragment is kept and the given
        // model is not handed to it.
        AnswerBoardFragment fragment = (AnswerBoardFragment) fm.findFragmentById(R.id.frame_question_answerboard_wrapper);
        if (fragment == null)
        {
            fragment = new AnswerBoardFragment();
            // The model is set before the commit, so the fragment already has its data when it is
            // attached.
            fragment.setPresenter(model);
            fm.beginTransaction()
                    .replace(R.id.frame_question_answerboard_wrapper, fragment)
                    .commit();
        }
    }

    @Override
    public void showSubmitButton()
    {
        btnSubmit.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSubmitButton()
    {
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        btnSubmit.setVisibility(View.GONE);
    }

    @Override
    public void showJudgeButtons()
    {
        btnJudgeWrong.setVisibility(View.VISIBLE);
        btnJudgeRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideJudgeButtons()
    {
        btnJudgeWrong.setVisibility(View.GONE);
        btnJudgeRight.setVisibility(View.GONE);
    }

    @Override
    public void toast(String msg)
    {
        // Forwards to BaseActivity's toast to meet the contract's View interface.
        super.toast(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home button is handled, but the method returns true for every item, so no item
        // reaches the superclass handler.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_question_answerboard_submit:
            {
                // Disabled before the request so a second tap cannot send the answer twice. It is
                // not re-enabled here, because every result reaches exit, which finishes the
                // activity.
                btnSubmit.setEnabled(false);
                mPresenter.submitAnswer();
                break;
            }
            case R.id.btn_question_answerboard_judge_right:
            {
                // Both judge buttons are disabled so that only one rating is ever sent.
                btnJudgeWrong.setEnabled(false);
                btnJudgeRight.setEnabled(false);
                // A rate of 1 marks the answer right; the wrong button below sends 0.
                mPresenter.judgeAnswer(1);
                break;
            }
            case R.id.btn_question_answerboard_judge_wrong:
            {
                btnJudgeWrong.setEnabled(false);
                btnJudgeRight.setEnabled(false);
                mPresenter.judgeAnswer(0);
                break;
            }
        }
    }
}
