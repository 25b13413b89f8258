/*
 * Lists the in-class questions of one lesson and opens each one for answering. getFromIntent reads
 * the lesson id from the "lessonId" extra, and initData builds the presenter with it and starts
 * it. The presenter's model request ends in showLessonQuestionList, which attaches a fresh adapter
 * and switches between the list and the empty layout. Pull-to-refresh and a RESULT_OK return from
 * the answer screen both call fetchData again. Tapping a row starts the answer board for a result
 * and locks clicks on every row for three seconds.
 */
package net.lanrelor.zldd_student.ui.lessonquestionlist;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.questionanswerboard.QuestionAnswerBoardActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the contract's View and as the swipe-refresh listener; its BaseActivity overrides read
 * the intent, set the layout, bind views, attach listeners and load data.
 */
public class LessonQuestionActivity extends BaseActivity implements LessonQuestionContract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "LessonQuestionActivity";

    /**
     * Null until initData calls setPresenter; onRefresh and onActivityResult call it, so they rely
     * on initData having run.
     */
    private LessonQuestionPresenter mPresenter;

    /**
     * Read from the "lessonId" extra, or null if the caller set none; it is passed to the
     * presenter and to each answer-board intent.
     */
    private String lessonId;

    private RecyclerView rvQuestionList;
    private Adapter mAdapter;
    private SwipeRefreshLayout srlQuestionList;
    private ConstraintLayout clEmpty;
    private NestedScrollView svQuestionList;

    /**
     * Shared by every ViewHolder, so one tap blocks taps on all rows until the three-second timer
     * in ViewHolder.onClick sets it back.
     */
    private boolean clickable = true;

    @Override
    public void setPresenter() {
        // Reads lessonId, so getFromIntent must have run before this.
        mPresenter = new LessonQuestionPresenter(this, lessonId);
    }

    @Override
    public void showLessonQuestionList(@NonNull JSONArray questionList) {
        // A new adapter is built on every load instead of updating the old one; an empty array
        // still gets an empty adapter, so rows from an earlier load are dropped.
        if (questionList.length() > 0) {
            clEmpty.setVisibility(View.GONE);
            svQuestionList.setVisibility(View.VISIBLE);
            mAdapter = new Adapter(questionList);
            rvQuestionList.setAdapter(mAdapter);
        } else {
            svQuestionList.setVisibility(View.GONE);
            clEmpty.setVisibility(View.VISIBLE);
            mAdapter = new Adapter(new JSONArray());
            rvQuestionList.setAdapter(mAdapter);
        }
        // Runs on both branches, so the spinner from a pull-to-refresh stops once any response
        // arrives.
        srlQuestionList.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_ANSWER_QUESTION:
                // Any other result, such as a cancelled answer screen, leaves the list as it is.
                if (resultCode == RESULT_OK)
                    mPresenter.fetchData();
                break;
            default:
                // Request codes this screen did not issue are left to BaseActivity.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void getFromIntent() {
        Intent callerIntent = getIntent();
        lessonId = callerIntent.getStringExtra("lessonId");
    }

    @Override
    protected void setLayoutContentView() {
        setActionBarTitle("课堂习题");
        setContentView(R.layout.activity_lesson_question_list);
    }

    @Override
    protected void bindViewInstance() {
        rvQuestionList = findViewById(R.id.rv_lesson_question_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvQuestionList.setLayoutManager(mLayoutManager);
        // An empty adapter is attached at once so the list has an adapter before the first
        // response arrives.
        mAdapter = new Adapter(new JSONArray());
        rvQuestionList.setAdapter(mAdapter);
        srlQuestionList = findViewById(R.id.srl_lesson_question_list);
        clEmpty = findViewById(R.id.empty_lesson_question_list);
        svQuestionList = findViewById(R.id.sv_lesson_question_list);
    }

    @Override
    protected void setListener() {
        srlQuestionList.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        setPresenter();
        mPresenter.start();
    }

    /**
     * The "lessonId" key must match the one read in getFromIntent.
     */
    public static void actionStart(Context context, String lessonId) {
        Intent intent = new Intent(context, LessonQuestionActivity.class);
        intent.putExtra("lessonId", lessonId);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        mPresenter.fetchData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows one row per element of the JSON array it was built with.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private JSONArray mDataList;

        Adapter(@NonNull JSONArray dataList) {
            mDataList = dataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(LessonQuestionActivity.this);
            return new ViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // getJSONObject throws if the element is not a JSON object; the exception is caught
            // and printed, so one bad element does not crash the list.
            try {
                holder.bind(mDataList.getJSONObject(position));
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
     * One question row; it keeps the JSON object last bound so a click can read the question's id.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView
                tvQuestionSeq,
                tvQuestionTypeBadge;
        private TextView
                tvQuestionPreview;
        private ImageView
                ivQuestionResult;

        private JSONObject mDataItem;

        ViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
            super(inflater.inflate(R.layout.layout_lesson_question_item, container, false));

            tvQuestionTypeBadge = itemView.findViewById(R.id.tv_lesson_question_type_badge);
            tvQuestionSeq = itemView.findViewById(R.id.tv_lesson_question_list_seq);
            tvQuestionPreview = itemView.findViewById(R.id.wv_lesson_question_list_preview);
            ivQuestionResult = itemView.findViewById(R.id.iv_lesson_question_result);

            itemView.setOnClickListener(this);
        }

        /**
         * The result image and the type badge are cleared first and set only for the listed codes,
         * so a recycled holder keeps nothing of its previous item.
         */
        void bind(JSONObject dataItem) {
            mDataItem = dataItem;

            String typeName = mDataItem.optString("questionTypeName");
            // The view named for the sequence shows the question type name; the sequence number
            // goes into the badge below.
            tvQuestionSeq.setText(typeName);

            ivQuestionResult.setImageDrawable(null);
            tvQuestionTypeBadge.setText("");
            // optInt gives 0 for a missing field, so an item without "isHaveAnswer" or with an
            // unknown "status" shows no result icon.
            if (mDataItem.optInt("isHaveAnswer") == 1) {
                switch (mDataItem.optInt("status")) {
                    case 1: // 正确
                        ivQuestionResult.setImageResource(R.drawable.ques_right);
                        break;
                    case 2: // 错误
                        ivQuestionResult.setImageResource(R.drawable.ques_wrong);
                        break;
                    case 3: // 半对
                        ivQuestionResult.setImageResource(R.drawable.ques_halfright);
                        break;
                    case 4: // 待判
                        ivQuestionResult.setImageResource(R.drawable.ques_wait_judge);
                        break;
                    default:
                        break;
                }
            }

            // With "seqNum" 3, type 1 gives the badge "例题3" and type 2 gives "习题3"; any other type
            // leaves the badge empty, and a missing seqNum gives 0.
            int questionSeq = mDataItem.optInt("seqNum");
            switch (mDataItem.optInt("type")) {
                case 1:
                    tvQuestionTypeBadge.setText("例题" + questionSeq);
                    break;
                case 2:
                    tvQuestionTypeBadge.setText("习题" + questionSeq);
                    break;
                default:
                    break;
            }

            // Each blank-placeholder span in the question HTML becomes six underscores, so the
            // blank stays visible after Html.fromHtml, which renders an empty span as nothing.
            String content = dataItem.optString("content")
                    .replace("<span class=\"space\"></span>", "______");

            tvQuestionPreview.setText(Html.fromHtml(content));
        }

        @Override
        public void onClick(View v) {
            if (clickable) {
                Log.i(TAG, "onClick: clickable = true");
                // Cleared before the activity starts, so a quick second tap cannot open the answer
                // board twice.
                clickable = false;
                // Only onFinish matters; the ticks every 60 ms do nothing.
                new CountDownTimer(3000, 60) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        clickable = true;
                    }
                }.start();

                Intent questionAnswerIntent =
                        new Intent(LessonQuestionActivity.this, QuestionAnswerBoardActivity.class);
                questionAnswerIntent.putExtra("lessonId", lessonId);
                // The row's "curriculumQuestionId" is sent under the key "lessonQuestionId".
                questionAnswerIntent.putExtra("lessonQuestionId", mDataItem.optString("curriculumQuestionId"));

                Log.i(TAG, "onClick: Clicked");
                // Started for a result so that onActivityResult can reload the list after a
                // RESULT_OK return.
                startActivityForResult(questionAnswerIntent, Constants.REQUEST_CODE_ANSWER_QUESTION);
            } else {
                Log.i(TAG, "onClick: clickable = false");
            }
        }
    }
}
