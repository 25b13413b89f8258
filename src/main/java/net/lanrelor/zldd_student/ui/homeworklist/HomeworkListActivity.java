/*
 * Lists a lesson's homework of one type and opens HomeworkActivity for the tapped entry.
 * actionStart puts the type and lesson id into the intent, getFromIntent reads them back, and they
 * choose the action bar title and configure the presenter, which fetches the list on initData and
 * again on each swipe refresh. The presenter reports back through displayHomeworkList,
 * endRefreshing and toastMsg. Two buttons with two text fields also save text to, and load it
 * from, a named file through FileStorage.
 */
package net.lanrelor.zldd_student.ui.homeworklist;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.homework.HomeworkActivity;
import net.lanrelor.zldd_student.util.FileStorage;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkListActivity extends BaseActivity implements HomeworkListContract.View, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = HomeworkListActivity.class.getSimpleName();

    private SwipeRefreshLayout srlHomeworkList;

    private RecyclerView rvHomeworkList;

    private EditText etFilename;
    private EditText etContent;
    private Button btnSave;
    private Button btnLoad;

    private Adapter mAdapter;

    private String mLessonId;
    /**
     * Only the value 4 is treated specially, here and in HomeworkListModel.
     */
    private int mHomeworkType;

    private HomeworkListContract.Presenter mPresenter;

    @Override
    protected void bindViewInstance() {
        srlHomeworkList = findViewById(R.id.srl_homework_list);
        rvHomeworkList = findViewById(R.id.rv_homework_list);

        rvHomeworkList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list so the RecyclerView has an adapter before data arrives.
        mAdapter = new Adapter(new JSONArray());
        rvHomeworkList.setAdapter(mAdapter);

        etFilename = findViewById(R.id.test_et_filename);
        etContent = findViewById(R.id.test_et_content);
        btnSave = findViewById(R.id.test_btn_save);
        btnLoad = findViewById(R.id.test_btn_load);
    }

    @Override
    protected void setListener() {
        srlHomeworkList.setOnRefreshListener(this);

        btnSave.setOnClickListener(this);
        btnLoad.setOnClickListener(this);
    }

    @Override
    public void setPresenter() {
        // The type and lesson id are copied into the presenter's model at this point, so
        // getFromIntent must have run first; later changes to these fields are not seen by the
        // model.
        mPresenter = new HomeworkListPresenter(this, mHomeworkType, mLessonId);
    }

    @Override
    public void displayHomeworkList(JSONArray homeworkList) {
        Log.i(TAG, "displayHomeworkList: len: " + homeworkList.length());

        // An empty result keeps the current adapter, so a refresh that returns no homework leaves
        // the old rows visible; a non-empty one replaces the adapter.
        if (homeworkList.length() > 0) {
            mAdapter = new Adapter(homeworkList);
            rvHomeworkList.setAdapter(mAdapter);
        }
    }

    public static void actionStart(Context context, int homeworkType, String lessonId) {
        Intent intent = new Intent(context, HomeworkListActivity.class);

        intent.putExtra("homeworkType", homeworkType);
        intent.putExtra("lessonId", lessonId);

        context.startActivity(intent);
    }

    @Override
    protected void getFromIntent() {
        mLessonId = getIntent().getStringExtra("lessonId");
        mHomeworkType = getIntent().getIntExtra("homeworkType", 0);
    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_homework_list);

        // Type 4 gets one title and every other type, including the default 0 from getFromIntent,
        // gets the other; this reads mHomeworkType, so the intent must be read before this runs.
        if (mHomeworkType == 4) {
            setActionBarTitle("课后作业");
        } else {
            setActionBarTitle("进门测");
        }
    }

    @Override
    protected void initData() {
        setPresenter();
        // start triggers the first fetch; rows appear only once the request's success callback
        // reaches displayHomeworkList.
        mPresenter.start();
    }

    @Override
    public void onRefresh() {
        // Refresh reissues the same request; both its callbacks end with endRefreshing.
        mPresenter.getHomeworkList();
    }

    @Override
    public void endRefreshing() {
        srlHomeworkList.setRefreshing(false);
    }

    @Override
    public void toastMsg(final String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two file buttons are routed here; other ids match no case and do nothing.
        switch (v.getId()) {
            case R.id.test_btn_save:
                saveFile();
                break;
            case R.id.test_btn_load:
                loadFile();
                break;
        }
    }


    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private JSONArray mDataList;

        Adapter(JSONArray jsonArray) {
            mDataList = jsonArray;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(HomeworkListActivity.this);

            return new ViewHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {
                JSONObject jsonObject = mDataList.getJSONObject(position);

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

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private JSONObject mDataItem;

        private TextView tvTitle;
        private TextView tvQuestionCount;
        private TextView tvQuestionPreview;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_homework_item, parent, false));

            tvTitle = itemView.findViewById(R.id.tv_homework_item_title);
            tvQuestionCount = itemView.findViewById(R.id.tv_homework_item_question_count);
            tvQuestionPreview = itemView.findViewById(R.id.tv_homework_item_question_preview);

            itemView.setOnClickListener(this);
        }

        /**
         * Shows the name and the question count, e.g. homeworkQuestionCount 12 gives 共 12 题, and a
         * missing count shows 0. The preview is cleared so a recycled holder keeps no old text.
         */
        void bind(JSONObject jsonObject) {
            mDataItem = jsonObject;

            tvTitle.setText(mDataItem.optString("homeworkName"));
            tvQuestionCount.setText("共 " + mDataItem.optInt("homeworkQuestionCount") + " 题");

            tvQuestionPreview.setText("");
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick: 作业 item clicked");

            // Opens the homework by the homeworkId of the item this holder bound last.
            HomeworkActivity.actionStart(HomeworkListActivity.this,
                    mDataItem.optString("homeworkId"));
        }
    }

    /**
     * Writes the content field to the file named in the filename field; any exception is printed
     * and its text shown in a toast in place of the success toast.
     */
    private void saveFile() {
        String Filename = etFilename.getText().toString();
        String Content = etContent.getText().toString();

        try {
            FileStorage.saveFile(this, Filename, Content);
            Toast.makeText(this, "写入成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "写入出错：" + e, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadFile() {
        String Filename = etFilename.getText().toString();

        try {
            // On success the loaded text replaces the content field; on any exception the field
            // keeps its old text and the error is toasted.
            String Content = FileStorage.loadFile(this, Filename);
            etContent.setText(Content);
            Toast.makeText(this, "读取成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "读取出错：" + e, Toast.LENGTH_SHORT).show();
        }
    }
}
