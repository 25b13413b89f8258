/*
 * Hosts one child AnswerBoardFragment for the current question, with back, forward and submit
 * buttons and a position label above it. Button clicks go to the presenter, and the presenter
 * calls back into this view to swap the child's question model, update the label, show toasts, ask
 * for confirmation of a submission, or close the activity. setPresenter(model) has to run before
 * initData, because initData starts the presenter.
 */
package net.lanrelor.zldd_student.ui.homeworkanswerboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardFragment;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardModel;
import net.lanrelor.zldd_student.ui.fragments.BaseFragment;

public class HomeworkAnswerBoardFragment extends BaseFragment implements HomeworkAnswerBoardContract.View, View.OnClickListener {

    private static final String TAG = "HomeworkAnswerBoardFragment";

    private HomeworkAnswerBoardContract.Presenter mPresenter;

    private TextView tvIndex;
    private Button btnSwitchLeft, btnSwitchRight, btnCard, btnSubmit;
    private FrameLayout frameAnswerBoardWrapper;

    /**
     * Builds the presenter around this view and the given model; this is the only place in this
     * class that sets mPresenter to a non-null value.
     */
    public void setPresenter(HomeworkAnswerBoardModel model) {
        mPresenter = new HomeworkAnswerBoardPresenter(this, model);
    }

    @Override
    protected void getBundle() {

    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_homework_answerboard, container, false);
        tvIndex = root.findViewById(R.id.tv_homework_answerboard_seq);
        btnSwitchLeft = root.findViewById(R.id.btn_homework_answerboard_back);
        btnSwitchRight = root.findViewById(R.id.btn_homework_answerboard_forward);
        btnCard = root.findViewById(R.id.btn_homework_answerboard_card);
        btnSubmit = root.findViewById(R.id.btn_homework_answerboard_submit);
        frameAnswerBoardWrapper = root.findViewById(R.id.frame_homework_answerboard_wrapper);
        return root;
    }

    @Override
    public void setAnswerBoardFragment(HomeworkAnswerBoardModel model) {
        // The child is looked up by its container id and is created only when none exists, so an
        // attached child is kept and is not reset to the first question.
        FragmentManager fm = getChildFragmentManager();
        AnswerBoardFragment fragment = (AnswerBoardFragment) fm.findFragmentById(R.id.frame_homework_answerboard_wrapper);
        if (fragment == null) {
            fragment = new AnswerBoardFragment();
            // A new child always starts at question index 0 of the model.
            fragment.setPresenter(model.getQuestionModel(0));
            fm.beginTransaction()
                    .replace(R.id.frame_homework_answerboard_wrapper, fragment)
                    .commit();
        }
    }

    @Override
    public void changeChildModel(AnswerBoardModel model) {
        Log.i(TAG, "changeChildModel: ChangeChildModel 被调用");
        // Paging swaps the model inside the existing child rather than replacing the fragment;
        // nothing happens if no child is attached yet.
        AnswerBoardFragment fragment = (AnswerBoardFragment) getChildFragmentManager().findFragmentById(R.id.frame_homework_answerboard_wrapper);
        if (fragment != null) {
            fragment.changePresenterModel(model);
        }
    }

    @Override
    public void showIndex(int currentIndex, int size) {
        // For example, showIndex(3, 10) shows "3 / 10"; whether counting starts at 0 or 1 is up to
        // the caller.
        tvIndex.setText(currentIndex + " / " + size);
    }

    @Override
    public void toastMsg(String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Posting to the UI thread lets this be called from network callbacks; the toast is
            // skipped when the fragment has no activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void exit(int msgCode) {
        // Code 0 means success and any other code means failure; both return RESULT_OK and differ
        // only in the submitStatus extra (0 or 1), so the caller must read that extra. The
        // activity finishes in both cases.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // 0 means the submission succeeded
            if (msgCode == 0) {
                Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("submitStatus", 0);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("submitStatus", 1);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    public void promptSubmitUnanswered(int unansweredCount) {
        String alertString = "";
        // A count of zero or less gets the all-answered text and a "check again" button, while a
        // positive count shows the number left and a "continue answering" button.
        if (unansweredCount <= 0) {
            alertString = "已答完，确认提交吗？";
        } else {
            alertString = "还有 " + unansweredCount + " 题未答，确认提交吗？";
        }
        String negativeString = "";
        if (unansweredCount <= 0) {
            negativeString = "再检查检查";
        } else {
            negativeString = "继续答题";
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("提交")
                .setMessage(alertString)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming calls forceSubmit, which sends the answers even when some are
                        // unanswered; the negative button has no listener, so it only closes the
                        // dialog.
                        mPresenter.forceSubmit();
                    }
                })
                .setNegativeButton(negativeString, null)
                .create()
                .show();
    }

    @Override
    public void popupAnswerCard() {
    }

    @Override
    protected void setListeners() {
        btnSwitchLeft.setOnClickListener(this);
        btnSwitchRight.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (mPresenter == null) setPresenter();
        // Starting the presenter sets up the first screen state, so this depends on
        // setPresenter(model) having run earlier.
        mPresenter.start();
    }

    @Override
    public void onClick(View v) {
        // The three handled ids match the listeners registered in setListeners; any other view is
        // ignored.
        switch (v.getId()) {
            case R.id.btn_homework_answerboard_back:
                mPresenter.showPreviousQuestion();
                break;
            case R.id.btn_homework_answerboard_forward:
                mPresenter.showNextQuestion();
                break;
            case R.id.btn_homework_answerboard_submit:
                mPresenter.submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void setPresenter() {}
}
