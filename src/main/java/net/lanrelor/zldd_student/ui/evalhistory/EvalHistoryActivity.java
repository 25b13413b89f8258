/*
 * Shows a paged list of past evaluations for one subject and phase, and each row opens its
 * homework. Scrolling near the end asks the presenter for the next page. The presenter ignores the
 * request while a load is running or after the last page. Each result is the whole list built up
 * so far, so the adapter is replaced and the scroll state is saved before and restored after.
 */
package net.lanrelor.zldd_student.ui.evalhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.homework.HomeworkActivity;
import net.lanrelor.zldd_student.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvalHistoryActivity extends BaseActivity implements EvalHistoryContract.View {


    private static final String TAG = "EvalHistoryActivity";

    private EvalHistoryContract.Presenter mPresenter;

    /**
     * Both values default to 0 when the intent has no extra.
     */
    private int mSubject;

    private int mPhase;

    private RecyclerView rvList;


    //======================= Base View =========================
    @Override
    public void setPresenter() {
        // The presenter copies subject and phase now, so getFromIntent must have run first.
        mPresenter = new EvalHistoryPresenter(this, mSubject, mPhase);
    }


    @Override
    protected void bindViewInstance() {
        rvList = findViewById(R.id.rv_eval_history_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvList.setLayoutManager(manager);
    }

    @Override
    protected void getFromIntent() {
        mSubject = getIntent().getIntExtra("subject", 0);
        mPhase = getIntent().getIntExtra("phase", 0);
    }


    public static void actionStart(Context context, int subject, int phase) {
        Intent intent = new Intent(context, EvalHistoryActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("phase", phase);
        context.startActivity(intent);
    }


    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_eval_history);
        setActionBarTitle("测评历史");
    }


    @Override
    protected void setListener() {
        // The manager is set in bindViewInstance; if it is missing, no paging listener is
        // attached.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rvList.getLayoutManager();
        if (layoutManager != null) {
            rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Asks for more when the last visible row is within two of the end, for
                    // example 10 items with row 8 visible gives 10 < 11. This runs on every scroll
                    // callback, and repeat calls are dropped by the presenter's isRefreshing
                    // check.
                    if (layoutManager.getItemCount() < layoutManager.findLastVisibleItemPosition() + 3) {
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
    //========================== Base View End ========================


    //====================== View =====================================

    @Override
    public void showEvalHistory(JSONArray list) {
        // Replacing the adapter would lose the user's place, so the layout manager state is saved
        // now and restored after the new adapter is set.
        Parcelable state = null;
        try {
            state = rvList.getLayoutManager().onSaveInstanceState();
        } catch (Exception e) {
            Log.e(TAG, "showEvalHistory: ", e);
        }
        // The new adapter holds the full list, not just the newest page.
        rvList.setAdapter(new Adapter(list));
        try {
            if (state != null)
                rvList.getLayoutManager().onRestoreInstanceState(state);
        } catch (Exception e) {
            Log.e(TAG, "showEvalHistory: ", e);
        }
    }

    @Override
    public void toast(String msg) {
        super.toast(msg);
    }
    //====================== View End =================================


    //===================== Adapter ==================================
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private JSONArray mDataList;

        Adapter(JSONArray dataList) {
            mDataList = dataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(EvalHistoryActivity.this);
            return new ViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {
                // getJSONObject throws on an element that is not an object; the error is logged
                // and a recycled holder keeps the text of its earlier row.
                holder.bind(mDataList.getJSONObject(position));
            } catch (Exception e) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.length();
        }

        private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * The row last bound, kept so the click handler knows which homework to open.
             */
            private JSONObject mDataItem;
            private TextView tvTitle;
            private TextView tvTime;
            private TextView tvRate;

            public ViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                super(inflater.inflate(R.layout.layout_eval_item, viewGroup,
                        false));
                tvTitle = itemView.findViewById(R.id.tv_eval_item_title);
                tvTime = itemView.findViewById(R.id.tv_eval_item_time);
                tvRate = itemView.findViewById(R.id.tv_eval_item_rate);

                itemView.setOnClickListener(this);
            }

            public void bind(JSONObject dataItem) {
                mDataItem = dataItem;
                tvTitle.setText(mDataItem.optString("homeworkName"));
                tvTime.setText(DateUtil.timestampToDateTimeString(mDataItem.optLong("publishTime")));
                // correctRate is a fraction that is scaled and truncated: 0.876 gives 87 and shows
                // "87%". A missing value gives NaN from optDouble, which casts to 0 and shows
                // "0%".
                tvRate.setText((int) (mDataItem.optDouble("correctRate") * 100) + "%");
            }

            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick: " + view.getId());
                // optString gives an empty string when homeworkId is missing, and that empty
                // string is passed on.
                HomeworkActivity.actionStart(EvalHistoryActivity.this,
                        mDataItem.optString("homeworkId"));
            }
        }
    }
    //===================== Adapter End =============================
}
