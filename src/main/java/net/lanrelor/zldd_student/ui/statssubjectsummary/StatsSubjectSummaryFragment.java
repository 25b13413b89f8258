/*
 * Shows one subject's evaluation status and a knowledge-point tree with mastery rates, for the
 * subject and phase ids read from the fragment arguments. On startup, getBundle stores the ids,
 * bindViewInstance finds the views and initData builds the presenter and calls start. The
 * presenter then calls back into displayEvalSummary, cancelRefreshing and displayKnowledgeList. A
 * swipe reloads the summary, and returning from the evaluation screen triggers two delayed
 * reloads. Tree rows hold nested RecyclerViews, and each row keeps its expand and loading flags
 * inside its own JSON item; each expand asks the presenter for that node's children.
 */
package net.lanrelor.zldd_student.ui.statssubjectsummary;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.adapter.UnfinishedEvaluationAdapter;
import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.evalhistory.EvalHistoryActivity;
import net.lanrelor.zldd_student.ui.fragments.BaseFragment;
import net.lanrelor.zldd_student.ui.homework.HomeworkActivity;
import net.lanrelor.zldd_student.ui.homework.HomeworkContract;
import net.lanrelor.zldd_student.ui.nbknowledgedetail.NBKnowledgeDetailActivity;
import net.lanrelor.zldd_student.util.DateUtil;
import net.lanrelor.zldd_student.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsSubjectSummaryFragment extends BaseFragment
        implements StatsSubjectSummaryContract.View, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private final static String TAG = StatsSubjectSummaryFragment.class.getSimpleName();

    private StatsSubjectSummaryContract.Presenter mPresenter;

    private int subjectId, phaseId;
    private String subjectName;

    private SwipeRefreshLayout srl;
    private TextView tvTopEvalTip, tvEvalSummary, tvViewEvalHistory;
    private Button btnStartEval;
    private ConstraintLayout clEvalContainer, clEvalSummary, clKnowledgeWrapper;
    private ListView lvUnfinishedEvalList;
    private RecyclerView rvKnowledgeList;

    /**
     * Reads the keys "id", "phase" and "name"; a missing int key yields 0. With no arguments at
     * all, the fields keep 0 and null. This must run before setPresenter, because the presenter is
     * built with subjectId and phaseId.
     */
    @Override
    protected void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            subjectId = bundle.getInt("id");
            phaseId = bundle.getInt("phase");
            Log.i(TAG, "getBundle: passing subjectId = " + subjectId + ", phaseId = " + phaseId);
            subjectName = bundle.getString("name");
        } else {
            Log.i(TAG, "getBundle: ");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: 有onCreate还有救" + subjectName);
    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The view is not attached here (attachToRoot is false); the fragment returns it to the
        // framework, which attaches it.
        View view = inflater.inflate(R.layout.fragment_wrong_book_subject_summary, container, false);
        srl = view.findViewById(R.id.srl__wb_summary);
        tvTopEvalTip = view.findViewById(R.id.tv__wb_summary__eval_tip);
        rvKnowledgeList = view.findViewById(R.id.rv__wb_summary_knowledge_list);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        rvKnowledgeList.setLayoutManager(lm);
        clEvalContainer = view.findViewById(R.id.cl__wb_summary_knowledge_eval_container);
        clEvalSummary = view.findViewById(R.id.cl__wb_summary__eval_summary);
        tvEvalSummary = view.findViewById(R.id.tv__wb_summary__eval_summary);
        btnStartEval = view.findViewById(R.id.btn__wb_summary__start_eval);
        lvUnfinishedEvalList = view.findViewById(R.id.lv__wb_summary__unfinished_eval_list);
        tvViewEvalHistory = view.findViewById(R.id.tv__wb_summary__view_eval_history);
        clKnowledgeWrapper = view.findViewById(R.id.cl__wb_summary_knowledge_container);
        return view;
    }

    @Override
    protected void setListeners() {
        srl.setOnRefreshListener(this);
        tvViewEvalHistory.setOnClickListener(this);
        btnStartEval.setOnClickListener(this);
    }

    /**
     * mPresenter stays null until this runs, and onRefresh, onActivityResult and the tree row
     * clicks all depend on it.
     */
    @Override
    protected void initData() {
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void setPresenter() {
        Log.i(TAG, "setPresenter: subjectDetailList: " + subjectId + ", " + phaseId);
        mPresenter = new StatsSubjectSummaryPresenter(this, subjectId, phaseId);
    }

    @Override
    public void displayKnowledgeList(@Nullable String knowledgeId, JSONArray knowledgeList) {
        // Only a null knowledgeId argument does anything here. The wrapper is hidden for a null or
        // empty list, and the adapter is still replaced so old rows do not remain.
        if (knowledgeId == null) {
            if (knowledgeList == null || knowledgeList.length() == 0) {
                clKnowledgeWrapper.setVisibility(View.GONE);
            } else {
                clKnowledgeWrapper.setVisibility(View.VISIBLE);
            }
            rvKnowledgeList.setAdapter(new Adapter(knowledgeList));
        }
    }

    /**
     * Picks one of four layouts for the evaluation card from the three flags and the unsubmitted
     * list, then sets every affected view's visibility explicitly, because the same views are
     * reused on each refresh.
     */
    @Override
    public void displayEvalSummary(boolean doneAny, boolean doneAll, long lastSubmitTime, JSONArray unsubmitted) {
        clEvalContainer.setVisibility(View.VISIBLE);
        clEvalSummary.setVisibility(View.VISIBLE);
        // Unsubmitted evaluations take precedence: they are listed and the start button is hidden.
        // In this branch the history link is only switched on when doneAny is true; otherwise it
        // keeps its previous visibility.
        if (unsubmitted.length() > 0) {
            ArrayList<JSONObject> list = Util.jsonArrayToList(unsubmitted);
            tvTopEvalTip.setVisibility(View.VISIBLE);
            tvEvalSummary.setVisibility(View.VISIBLE);
            tvEvalSummary.setText("你有未完成的测评：");
            lvUnfinishedEvalList.setVisibility(View.VISIBLE);
            lvUnfinishedEvalList
                    .setAdapter(new UnfinishedEvaluationAdapter(
                            getActivity(),
                            R.layout.layout_unfinished_eval_item,
                            list));
            btnStartEval.setVisibility(View.GONE);
            if (doneAny) tvViewEvalHistory.setVisibility(View.VISIBLE);
        } else {
            // An empty adapter replaces any rows left over from an earlier call before the list is
            // hidden.
            lvUnfinishedEvalList.setAdapter(new UnfinishedEvaluationAdapter(
                    getActivity(),
                    R.layout.layout_unfinished_eval_item,
                    new ArrayList<JSONObject>()));
            lvUnfinishedEvalList.setVisibility(View.GONE);
            // No evaluation has ever been done, so only a centred prompt and the start button are
            // shown.
            if (!doneAny) {
                tvTopEvalTip.setVisibility(View.GONE);
                tvEvalSummary.setVisibility(View.VISIBLE);
                tvEvalSummary.setText("你还没有做过测评");
                centerEvalSummary();
                btnStartEval.setVisibility(View.VISIBLE);
                lvUnfinishedEvalList.setVisibility(View.GONE);
                tvViewEvalHistory.setVisibility(View.GONE);
            } else if (!doneAll) {
                tvTopEvalTip.setVisibility(View.VISIBLE);
                tvEvalSummary.setVisibility(View.VISIBLE);
                tvEvalSummary.setText("继续测评，全方位定位问题，查缺补漏");
                centerEvalSummary();
                btnStartEval.setVisibility(View.VISIBLE);
                btnStartEval.setText("点击继续测评");
                tvViewEvalHistory.setVisibility(View.VISIBLE);
            } else {
                tvTopEvalTip.setVisibility(View.GONE);
                tvEvalSummary.setVisibility(View.VISIBLE);
                tvEvalSummary.setText("上次测评时间：" + DateUtil.timestampToDateTimeString(lastSubmitTime));
                tvEvalSummary.setVisibility(View.VISIBLE);
                btnStartEval.setVisibility(View.VISIBLE);
                btnStartEval.setText("开始测评");

                tvViewEvalHistory.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void cancelRefreshing() {
        srl.setRefreshing(false);
    }

    /**
     * Clones the summary container's current constraints so that the others are kept, pins the
     * summary text's left and right edges to the container with zero margin so it is centred
     * horizontally, and applies the result back.
     */
    private void centerEvalSummary() {
        ConstraintSet cs = new ConstraintSet();
        cs.clone(clEvalSummary);
        cs.connect(R.id.tv__wb_summary__eval_summary, ConstraintSet.LEFT,
                R.id.cl__wb_summary__eval_summary, ConstraintSet.LEFT, 0);
        cs.connect(R.id.tv__wb_summary__eval_summary, ConstraintSet.RIGHT,
                R.id.cl__wb_summary__eval_summary, ConstraintSet.RIGHT, 0);
        cs.applyTo(clEvalSummary);
    }

    /**
     * Only the summary is reloaded. The presenter calls cancelRefreshing on both success and
     * failure, which stops the spinner.
     */
    @Override
    public void onRefresh() {
        mPresenter.getSummary();
    }

    /**
     * These two ids are the only views registered with this listener in setListeners. The start
     * button's request code is what lets onActivityResult recognise the return from the evaluation
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv__wb_summary__view_eval_history:
                EvalHistoryActivity.actionStart(getActivity(), subjectId, phaseId);
                break;
            case R.id.btn__wb_summary__start_eval:
                Intent intent = new Intent(getActivity(), HomeworkActivity.class);
                intent.putExtra("mode", HomeworkContract.MODE_EVALUATION);
                intent.putExtra("subject", subjectId);
                intent.putExtra("phase", phaseId);
                // The mode, subject, phase and a difficulty of -1 are passed as extras to
                // HomeworkActivity.
                intent.putExtra("difficulty", -1);
                startActivityForResult(intent, Constants.REQUEST_CODE_ANSWER_EVALUATION);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: ");
        // resultCode and data are not checked, so any return carrying this request code reloads
        // the summary.
        switch (requestCode) {
            case Constants.REQUEST_CODE_ANSWER_EVALUATION:
                try {
                    // Schedules two full reloads on this thread's Looper, 2500 ms and 5000 ms
                    // after the return, each calling mPresenter.start().
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.start();
                        }
                    }, 2500);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.start();
                        }
                    }, 5000);
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
                break;
        }
    }

    /**
     * One instance serves each tree level: the top list and every row's child list. It keeps the
     * given JSONArray itself, so flags written into its items by ViewHolder are still there when
     * rows are rebound.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private JSONArray mDataList;
        Adapter(JSONArray dataList) {
            mDataList = dataList;
            try {
                // Writes each item's index into the item under "_i". For a three-item list, the
                // items get 0, 1 and 2. ViewHolder reads this back as the position it passes to
                // notifyItemChanged.
                for (int i = 0; i < mDataList.length(); i ++) {
                    dataList.optJSONObject(i).put("_i", i);
                }
            } catch (Exception e) {
                Log.e(TAG, "Adapter: set _i error!!! ", e);
            }
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder receives this adapter so it can notify its own tree level, not the top
            // list.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new ViewHolder(inflater, parent, this);
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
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
    /**
     * A single tree row: the name, a rate shown as a percentage, an icon that toggles expansion,
     * and a nested list for its children.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private boolean loading, expandable, clickable, expanded;
        private String knowledgeId;
        private int position;
        private JSONObject mDataItem;
        private Adapter mAdapter;
        private ImageView ivIcon;
        private TextView tvName, tvRate;
        private RecyclerView rvChildren;
        /**
         * The child list gets an empty adapter up front, so it has an adapter even before the
         * first bind.
         */
        ViewHolder (LayoutInflater inflater, ViewGroup parent, Adapter adapter) {
            super(inflater.inflate(R.layout.layout_knowledge_rate_item, parent, false));
            mAdapter = adapter;
            ivIcon = itemView.findViewById(R.id.iv_knowledge_rate_tree_icon);
            tvName = itemView.findViewById(R.id.tv_knowledge_rate_name);
            tvRate = itemView.findViewById(R.id.tv_knowledge_rate_rate);
            rvChildren = itemView.findViewById(R.id.rv_knowledge_rate_children);
            rvChildren.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvChildren.setAdapter(new Adapter(new JSONArray()));
            ivIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
        /**
         * Holders are recycled, so every flag is re-read from the JSON item on each bind instead
         * of being kept from a previous item.
         */
        public void bind(JSONObject item) {
            mDataItem = item;
            knowledgeId = mDataItem.optString("id");
            loading = mDataItem.optBoolean("_loading", false);
            expandable = mDataItem.optBoolean("expandable", false);
            clickable = mDataItem.optBoolean("clickable", false);
            expanded = mDataItem.optBoolean("_expanded", false);
            position = mDataItem.optInt("_i");
            tvName.setText(mDataItem.optString("name"));
            // The rate is a fraction multiplied by 100 and truncated by the int cast, so 0.876
            // shows as "87%". A missing rate gives NaN from optDouble, which casts to 0 and shows
            // "0%".
            tvRate.setText(((int) (mDataItem.optDouble("rate") * 100)) + "%");
            Log.i(TAG, "bind: SHOULD bind " + item.optString("name") + " " + position);
            // Expandable rows show dots while loading, a right chevron when collapsed, and a down
            // chevron with the children visible when expanded.
            if (expandable) {
                if(loading) {
                    ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_horiz_black_24dp));
                    rvChildren.setVisibility(View.GONE);
                } else if (!expanded) {
                    ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp));
                    rvChildren.setVisibility(View.GONE);
                } else {
                    ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
                    rvChildren.setVisibility(View.VISIBLE);
                }
            } else {
                // Non-expandable rows get a transparent drawable, so a recycled holder does not
                // keep an arrow from its previous item.
                Drawable d = new ColorDrawable(0);
                d.setBounds(0, 0, 32, 32);
                ivIcon.setImageDrawable(d);
                rvChildren.setVisibility(View.GONE);
            }
            // The child adapter is rebuilt on every bind from the children stored in the item. Its
            // constructor re-stamps "_i" on those children.
            JSONArray children = mDataItem.optJSONArray("children");
            if (children != null) {
                Log.i(TAG, "bind: children != null");
                Log.i(TAG, "bind: children" + children.toString());
                rvChildren.setAdapter(new Adapter(children));
            } else {
                Log.i(TAG, "bind: children IS null");
                rvChildren.setAdapter(new Adapter(new JSONArray()));
            }
        }
        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick: clicked " + position);
            // The position and item are captured, so the callback updates the row that was clicked
            // even if this holder is rebound to another item before the reply arrives.
            final int pos = position;
            final JSONObject item = mDataItem;
            switch (v.getId()) {
                case R.id.iv_knowledge_rate_tree_icon:
                    // Collapsing only clears the flag. The stored children stay in the item and
                    // are hidden by the rebind.
                    if (expanded) {
                        try {
                            mDataItem.put("_expanded", false);
                        } catch (JSONException e) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        mAdapter.notifyItemChanged(position);
                    } else {
                        try {
                            // Setting both flags and rebinding at once shows the loading dots. On
                            // success, loading is cleared and the children are stored. On failure,
                            // only loading is cleared, so the row is drawn expanded with whatever
                            // children were stored before.
                            mDataItem.put("_loading", true);
                            mDataItem.put("_expanded", true);
                            Log.i(TAG, "onClick: notifyItemChanged-1 " + pos);
                            mAdapter.notifyItemChanged(pos);
                            // The model may answer from its cache before this call returns, in
                            // which case onSuccess runs synchronously inside this click.
                            mPresenter.getKnowledgeChildren(knowledgeId, new CommonCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    try {
                                        item.put("_loading", false);
                                        item.put("children", result.optJSONArray("knowledgeList"));
                                    } catch (JSONException e) {
                                        Log.e(TAG, "onSuccess: ", e);
                                    }
                                    Log.i(TAG, "onSuccess: callback " + pos);
                                    Log.i(TAG, "onSuccess: callback value " + result.optJSONArray("knowledgeList"));
                                    mAdapter.notifyItemChanged(pos);
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    try {
                                        item.put("_loading", false);
                                    } catch (JSONException e) {
                                        Log.e(TAG, "onFail: ", e);
                                    }
                                    mAdapter.notifyItemChanged(pos);
                                }
                            });
                        } catch (JSONException e) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                    break;
                default:
                    // Any other click, which here means the row itself, opens the detail screen
                    // with the item's id and name.
                    NBKnowledgeDetailActivity.actionStart(getActivity(), mDataItem.optString("id"), mDataItem.optString("name"));
            }
        }
    }
}
