/*
 * Shows a finished homework's result: a presenter built from a HomeworkAnswerResultModel pushes
 * the correct rate into a text view and the per-question JSON array into a RecyclerView. Each row
 * is one question with a 1-based number, a type name, an HTML preview and a status icon. Tapping a
 * row opens QuestionAnswerBoardActivity with the homework id and the question's questionParentId,
 * and one tap locks every row for three seconds. setPresenter(model) has to run before initData,
 * which calls start on mPresenter.
 */
package net.lanrelor.zldd_student.ui.homeworkanswerresult;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.fragments.BaseFragment;
import net.lanrelor.zldd_student.ui.questionanswerboard.QuestionAnswerBoardActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkAnswerResultFragment extends BaseFragment implements HomeworkAnswerResultContract.View {
    private static final String TAG = HomeworkAnswerResultFragment.class.getSimpleName();

    private TextView tvHomeworkCorrectRate;
    private RecyclerView rvHomeworkQuestions;

    private Adapter mAdapter;

    private HomeworkAnswerResultContract.Presenter mPresenter;

    /**
     * Shared by every row's holder, so a tap on any row blocks taps on all rows until the timer in
     * ViewHolder.onClick sets it back to true.
     */
    private boolean clickable = true;

    /**
     * Builds the presenter around the given model; the no-argument setPresenter is empty and
     * leaves mPresenter as it is, so this overload is what gives initData a presenter to start.
     */
    public void setPresenter(HomeworkAnswerResultModel model) {
        mPresenter = new HomeworkAnswerResultPresenter(this, model);
    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_homework_result, container, false);

        tvHomeworkCorrectRate = view.findViewById(R.id.tv_homework_result_correct_rate);
        rvHomeworkQuestions = view.findViewById(R.id.rv_homework_result_question_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvHomeworkQuestions.setLayoutManager(layoutManager);

        // An empty adapter lets the list draw with no rows until displayQuestionsResult swaps in
        // the real data.
        mAdapter = new Adapter(new JSONArray());
        rvHomeworkQuestions.setAdapter(mAdapter);

        return view;
    }

    @Override
    protected void getBundle() {

    }

    @Override
    protected void initData() {
        if (mPresenter == null) {
            setPresenter();
        }

        // start calls displayCorrectRate and displayQuestionsResult, which write to
        // tvHomeworkCorrectRate and rvHomeworkQuestions, so those views must already be bound.
        mPresenter.start();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void setPresenter() {

    }

    @Override
    public void displayCorrectRate(int correctRate) {
        // The model has already scaled the rate, so a value of 85 is shown with the label and a
        // trailing percent sign as 正确率：85%.
        tvHomeworkCorrectRate.setText("正确率：" + correctRate + "%");
    }

    @Override
    public void displayQuestionsResult(JSONArray questionsResult) {
        // A new adapter replaces the old one instead of updating it in place, so the whole list
        // redraws.
        mAdapter = new Adapter(questionsResult);

        rvHomeworkQuestions.setAdapter(mAdapter);
    }

    @Override
    public void displayTitle(String title) {
        try {
            // If the host is not a BaseActivity the cast throws ClassCastException; the catch
            // below prints the stack trace and the title stays unchanged.
            BaseActivity activity = (BaseActivity) getActivity();

            if (activity != null) {
                activity.setActionBarTitle(title);
            } else {
                Log.e(TAG, "displayTitle: activity 已为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void displayKnowledgeResult(JSONArray knowledgeResult) {

    }

    @Override
    public void displayQuestionCount(int questionCount) {

    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private JSONArray mDataList;

        Adapter(JSONArray jsonArray) {
            mDataList = jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            return new ViewHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                JSONObject jsonObject = mDataList.getJSONObject(position);

                // Writes a 1-based number into the row's own JSON object before binding: position
                // 0 gets seqNum 1, position 4 gets 5. The object in the array itself is changed,
                // so the key stays there after binding.
                jsonObject.put("seqNum", position + 1);
                holder.bind(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.length();
        }
    }

    /**
     * Holds one question row and keeps its JSON item so the click handler can read
     * questionParentId from it.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvQuestionTypeBadge;
        private TextView tvQuestionSeq;
        private TextView tvQuestionPreview;
        private ImageView ivQuestionResult;

        private JSONObject mDataItem;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_lesson_question_item, parent, false));

            tvQuestionTypeBadge = itemView.findViewById(R.id.tv_lesson_question_type_badge);
            tvQuestionSeq = itemView.findViewById(R.id.tv_lesson_question_list_seq);
            tvQuestionPreview = itemView.findViewById(R.id.wv_lesson_question_list_preview);
            ivQuestionResult = itemView.findViewById(R.id.iv_lesson_question_result);

            itemView.setOnClickListener(this);
        }

        public void bind(JSONObject jsonObject) {
            mDataItem = jsonObject;

            // The question type name goes into tvQuestionSeq, while the sequence number set
            // further down goes into tvQuestionTypeBadge.
            tvQuestionSeq.setText(mDataItem.optString("questionTypeName"));

            // A status outside 1 to 4 clears the image, so a recycled holder shows no previous
            // row's icon.
            switch (mDataItem.optInt("status")) {
                case 1:
                    ivQuestionResult.setImageResource(R.drawable.ques_right);
                    break;
                case 2:
                    ivQuestionResult.setImageResource(R.drawable.ques_wrong);
                    break;
                case 3:
                    ivQuestionResult.setImageResource(R.drawable.ques_halfright);
                    break;
                case 4:
                    ivQuestionResult.setImageResource(R.drawable.ques_wait_judge);
                    break;
                default:
                    ivQuestionResult.setImageDrawable(null);
                    break;
            }

            // Reads the number written in onBindViewHolder; optInt gives 0 if the key is absent.
            int seqNum = mDataItem.optInt("seqNum");

            tvQuestionTypeBadge.setText(seqNum + "");

            // content is parsed as HTML, so tags in it appear as styled text rather than raw
            // markup.
            tvQuestionPreview.setText(Html.fromHtml(jsonObject.optString("content")));
        }

        @Override
        public void onClick(View v) {
            if (clickable) {
                Log.i(TAG, "onClick: clickable = true");

                // Block further clicks until the timer re-enables them after 3 seconds
                clickable = false;
                // Runs 3000 ms with 60 ms ticks; the ticks do nothing and only onFinish matters.
                new CountDownTimer(3000, 60) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        clickable = true;
                    }
                }.start();

                Intent intent = new Intent(getActivity(), QuestionAnswerBoardActivity.class);
                // The homework id comes from the model through the presenter; the question id is
                // the item's questionParentId.
                intent.putExtra("homeworkId", mPresenter.getHomeworkId());
                intent.putExtra("questionId", mDataItem.optString("questionParentId"));

                startActivity(intent);
            } else {
                Log.i(TAG, "onClick: clickable = false");
            }
        }
    }

}
