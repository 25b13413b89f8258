/*
 * Shows one knowledge id's wrong questions in a scrolling list that loads more items as it nears
 * the end. The id comes from the fragment arguments or from refresh, and each time a fresh
 * presenter is built and starts from page one. Scrolling near the bottom asks the presenter for
 * the next page. Each result replaces the adapter with one over the full gathered list and keeps
 * the scroll position. Tapping a row opens its notebook detail by object id.
 */
package net.lanrelor.zldd_student.ui.statswrongquestions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.fragments.BaseFragment;
import net.lanrelor.zldd_student.ui.notebookinfo.NotebookInfoActivity;
import net.lanrelor.zldd_student.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsWrongQuestionsFragment extends BaseFragment implements StatsWrongQuestionsContract.View {

    private final static String TAG = "StatsWrongQuestionsFragment";

    private StatsWrongQuestionsContract.Presenter mPresenter;
    private String knowledgeId;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    public void setPresenter() {
        // A new presenter builds a new model, so paging and the gathered list start again from
        // page one.
        mPresenter = new StatsWrongQuestionPresenter(this, knowledgeId);
    }

    @Override
    protected void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            knowledgeId = bundle.getString("knowledgeId");
        }
    }

    public void refresh(String knowledgeId) {
        // The given id is used only when none is set yet; otherwise the current id is kept and its
        // list is reloaded from the start.
        if (this.knowledgeId == null || this.knowledgeId.equals("")) {
            this.knowledgeId = knowledgeId;
        }
        setPresenter();
        mPresenter.start();
    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_stats_wrong_question_list, container, false);
        recyclerView = view.findViewById(R.id.rv_knowledge_stat_detail_wrong_question_list);
        // 加入布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        tvEmpty = view.findViewById(R.id.tv_knowledge_stat_detail_wrong_question_empty);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.e(TAG, "onSaveInstanceState: IIIIIIIIIIIII");
        super.onSaveInstanceState(outState);
        // Stored under the same key that getBundle reads from the arguments.
        outState.putString("knowledgeId", knowledgeId);
    }

    @Override
    protected void setListeners() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fires when fewer than three items lie past the last visible one. With 10
                    // items and last visible position 7, 10 < 10 is false; at position 8, 10 < 11
                    // is true. It fires on every scroll event past that point, and the presenter's
                    // checks absorb the repeats.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: OOOOOOOOOOOOOOOOOOo");

    }

    @Override
    public void showWrongQuestions(JSONArray data) {
        // The empty label depends only on whether the gathered list has items; the list is rebound
        // in either case.
        if (data == null || data.length() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        // The layout manager's state is saved before the adapter swap and restored after it, so
        // the longer list keeps the reader's scroll position.
        Parcelable parcelable = null;
        try {
            parcelable = recyclerView.getLayoutManager().onSaveInstanceState();
        } catch (Exception e) {
            Log.e(TAG, "showWrongQuestions: ", e);
        }
        recyclerView.setAdapter(new Adapter(data));
        if (parcelable != null) {
            try {
                recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
            } catch (Exception e) {
                Log.e(TAG, "showWrongQuestions: ", e);
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private JSONArray mDataList;

        Adapter(JSONArray data) {
            // Null becomes an empty array, so getItemCount gives 0 and no row is bound.
            mDataList = data == null ? new JSONArray() : data;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new ViewHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {
                // If the entry is not an object, the error is logged and the recycled row keeps
                // its earlier content.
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
     * {"content": "<p>单选题</p>", "objectId": "bfdec6c3-1b6c-4618-9913-d9ed903df1ea", "lastDate": 1501401531}
     * {"content": "<p>单选 3</p>", "objectId": "3f0c8b27-5e39-4c62-b2e7-de66f0e67d2a", "lastDate": 1501398578}
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Kept from the last bind so onClick can read its objectId.
         */
        private JSONObject mDataItem;
        private TextView tvContent;
        private TextView tvTime;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_wrong_question_item, parent, false));
            tvContent = itemView.findViewById(R.id.tv_wrong_question_content);
            tvTime = itemView.findViewById(R.id.tv_wrong_question_time);
            itemView.setOnClickListener(this);
        }

        public void bind(JSONObject data) {
            mDataItem = data;
            // The content is HTML, rendered through Html.fromHtml; a missing key gives an empty
            // string.
            tvContent.setText(Html.fromHtml(mDataItem.optString("content")));
            // lastDate is read as an int, which fits ten-digit values like those in the sample
            // above; a missing key gives 0.
            tvTime.setText(DateUtil.timestampToDateTimeString(mDataItem.optInt("lastDate")));
        }

        @Override
        public void onClick(View v) {
            NotebookInfoActivity.actionStart(getActivity(), mDataItem.optString("objectId"));
        }
    }
}
