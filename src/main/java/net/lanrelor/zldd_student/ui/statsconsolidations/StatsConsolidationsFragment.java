/*
 * Shows the consolidation history for one knowledge point as a scrolling list, and starts new
 * consolidation exercises. Creating the view installs an empty adapter. initData then builds a
 * presenter, which loads page one and hands back the whole list gathered so far.
 * showConsolidationHistory swaps in a new adapter while keeping the scroll position, and scrolling
 * near the end asks the presenter for the next page. A question count, kept between 3 and 20 and
 * changed by the plus and minus views of a picker dialog, goes with each new exercise; tapping a
 * row opens that homework.
 */
package net.lanrelor.zldd_student.ui.statsconsolidations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.fragments.BaseFragment;
import net.lanrelor.zldd_student.ui.homework.HomeworkActivity;
import net.lanrelor.zldd_student.ui.homework.HomeworkContract;
import net.lanrelor.zldd_student.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsConsolidationsFragment extends BaseFragment implements StatsConsolidationsContract.View, View.OnClickListener {

    private static final String TAG = "StatsConsolidationsFragment";

    private StatsConsolidationsContract.Presenter mPresenter;
    /**
     * Read from the fragment arguments by getBundle; refresh fills it only while it is still null
     * or empty.
     */
    private String knowledgeId;
    private Dialog lastCreatedDialog = null;

    /**
     * Number of questions requested for a new consolidation, kept within 3 to 20 by onClick.
     */
    private int questionCount = 5;

    @Override
    public void setPresenter() {
        // Each call builds a new presenter and so a new model, which restarts paging and the
        // gathered list from nothing.
        mPresenter = new StatsConsolidationsPresenter(this, knowledgeId);
    }

    @Override
    protected void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            knowledgeId = bundle.getString("knowledgeId");
        }
    }

    /**
     * Keeps an existing non-empty knowledgeId and ignores the argument in that case, then reloads
     * from page one with a fresh presenter.
     */
    public void refresh (String knowledgeId) {
        if (this.knowledgeId == null || this.knowledgeId.equals("")) {
            this.knowledgeId = knowledgeId;
        }
        setPresenter();
        mPresenter.start();
    }

    private Button btnNew;
    private RecyclerView rvHistoryList;
    private TextView tvEmpty;

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_stats_consolidate, container, false);
        btnNew = view.findViewById(R.id.btn_stats_consolidate_new);
        rvHistoryList = view.findViewById(R.id.rv_stats_consolidate_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvHistoryList.setLayoutManager(layoutManager);
        // An empty adapter lets the list lay out before the first page arrives;
        // showConsolidationHistory replaces it on every update.
        rvHistoryList.setAdapter(new Adapter(new JSONArray()));
        tvEmpty = view.findViewById(R.id.tv_stats_consolidate_history_empty);
        return view;
    }

    @Override
    protected void setListeners() {
        btnNew.setOnClickListener(this);
        // Relies on the manager set in bindViewInstance, so that method must run first.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rvHistoryList.getLayoutManager();
        if (layoutManager != null) {
            rvHistoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Loads more once the last visible row is within five of the end. With 10 rows
                    // and last visible position 6, 10 < 11 triggers a request; the presenter drops
                    // it while a load runs or when no pages remain.
                    if (layoutManager.getItemCount() < layoutManager.findLastVisibleItemPosition() + 5) {
                        // load more data
                        mPresenter.nextPage();
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_consolidate_count_selector_plus:
                // Steps up by one and stops at 20, so 20 stays 20.
                questionCount = questionCount < 20? questionCount+1:questionCount;
                displayQuestionPickedCount(questionCount);
                break;

            case R.id.iv_consolidate_count_selector_minus:
                // Steps down by one and stops at 3.
                questionCount = questionCount > 3? questionCount-1:questionCount;
                displayQuestionPickedCount(questionCount);
                break;

            case R.id.btn_stats_consolidate_new:
                Intent consStart = new Intent(getActivity(), HomeworkActivity.class);
                // Starts the exercise directly with the current count and waits for a result under
                // the consolidation request code.
                consStart.putExtra("mode", HomeworkContract.MODE_CONSOLIDATE);
                consStart.putExtra("knowledgeId", knowledgeId);
                consStart.putExtra("expectedQuestionCount", questionCount);
                startActivityForResult(consStart, Constants.REQUEST_CODE_ANSWER_CONSOLIDATE);
                break;
        }
    }

    @Override
    public void showConsolidationHistory(JSONArray jConsolidationList) {
        // A null or empty list shows the empty hint; the adapter is still replaced below.
        if (jConsolidationList == null || jConsolidationList.length() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        }

        Parcelable state = null;
        // Each update passes the full gathered list rather than just the new page. Saving the
        // layout manager state before the adapter swap and restoring it afterwards keeps the
        // scroll offset.
        try {
            state = rvHistoryList.getLayoutManager().onSaveInstanceState();
        } catch (Exception e) {
            Log.e(TAG, "showConsolidationHistory: ", e);
        }
        rvHistoryList.setAdapter(new Adapter(jConsolidationList));
        if (state != null) {
            try {
                rvHistoryList.getLayoutManager().onRestoreInstanceState(state);
            } catch (Exception e) {
                Log.e(TAG, "showConsolidationHistory: ", e);
            }
        }
    }

    @Override
    public void displayQuestionCountSelectorDialog(int questionCount) {
        // The plus and minus views route to this fragment's onClick, which changes the field
        // questionCount and updates the label.
        View content = getLayoutInflater().inflate(R.layout.dialog_consolidate_count_selector, null);
        View ivPlus = content.findViewById(R.id.iv_consolidate_count_selector_plus);
        ivPlus.setOnClickListener(StatsConsolidationsFragment.this);
        View ivMinus = content.findViewById(R.id.iv_consolidate_count_selector_minus);
        ivMinus.setOnClickListener(StatsConsolidationsFragment.this);

        lastCreatedDialog = new AlertDialog.Builder(getActivity())
                .setTitle("选择题数")
                .setView(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reads the field rather than the method parameter, so the confirmed count
                        // is whatever plus and minus left it at.
                        HomeworkActivity.actionConsolidationStart(getActivity(), knowledgeId,
                                StatsConsolidationsFragment.this.questionCount);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        lastCreatedDialog.show();
        // Runs after show, because the label can be found only once the dialog content is
        // attached; it shows the parameter value.
        displayQuestionPickedCount(questionCount);
    }

    @Override
    public void displayQuestionPickedCount(int questionCount) {
        // With no open dialog the label is left alone and only the field holds the count.
        if (lastCreatedDialog != null && lastCreatedDialog.isShowing()) {
            TextView tvQuestionCount = lastCreatedDialog.findViewById(R.id.tv_consolidate_count_selector_value);
            tvQuestionCount.setText("" + questionCount);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvRate;

        private JSONObject mDataItem;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_eval_item, parent, false));

            this.tvTitle = itemView.findViewById(R.id.tv_eval_item_title);
            this.tvTime = itemView.findViewById(R.id.tv_eval_item_time);
            this.tvRate = itemView.findViewById(R.id.tv_eval_item_rate);

            itemView.setOnClickListener(this);
        }

        public void bind (JSONObject dataItem) {
            this.mDataItem = dataItem;
            this.tvTitle.setText(this.mDataItem.optString("homeworkName"));
            this.tvTime.setText(
                    DateUtil.timestampToDateTimeString(this.mDataItem.optLong("publishTime")));
            // Treats correctRate as a fraction and truncates to a whole percent: 0.857 becomes
            // 85%. A missing rate gives NaN from optDouble, and casting NaN to int gives 0%.
            this.tvRate.setText(
                    ((int)(this.mDataItem.optDouble("correctRate") * 100)) + "%");
        }

        @Override
        public void onClick(View v) {
            // Opens the homework of the row last bound to this holder.
            HomeworkActivity.actionStart(getActivity(), mDataItem.optString("homeworkId"));
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private JSONArray mDataList;

        Adapter(JSONArray dataList) {
            this.mDataList = dataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new ViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A bad entry is logged and skipped, and the holder keeps showing whatever it
            // displayed before.
            try {
                holder.bind(mDataList.getJSONObject(position));
            } catch (Exception e) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.length();
        }
    }

}
