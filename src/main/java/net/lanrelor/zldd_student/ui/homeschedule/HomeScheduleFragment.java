/*
 * Shows a student's lesson schedule as a scrollable list, with pull-to-refresh, an optional notice
 * banner and a name label that opens settings. The views are inflated and an empty adapter is
 * installed first. Then initData builds a presenter and starts it. The presenter's callbacks later
 * hand back a lesson array, which replaces the adapter wholesale and switches between the list and
 * an empty message. Pulling to refresh or returning from settings calls fetchAll again, and each
 * row opens the lesson screen when tapped.
 */
package net.lanrelor.zldd_student.ui.homeschedule;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;

import java.util.Calendar;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.fragments.BaseHomeFragment;
import net.lanrelor.zldd_student.ui.lessonhome.LessonHomeActivity;
import net.lanrelor.zldd_student.ui.setting.SettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeScheduleFragment extends BaseHomeFragment
    implements HomeScheduleContract.View, DatePickerDialog.OnDateSetListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    private final String TAG = "HomeScheduleFragment";
    private RecyclerView rvSchedule;
    private Adapter mAdapter;
    private TextView tvUsername;
    private HomeScheduleContract.Presenter mPresenter;
    private SwipeRefreshLayout srlSchedule;
    private NestedScrollView svSchedule;
    private ConstraintLayout clEmpty;
    private ImageView ivAvatar;
    private TextView tvEmpty;

    @Override
    protected void getBundle() {

    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home_schedule, container, false);
        tvUsername = view.findViewById(R.id.tv_home_schedule_username);
        rvSchedule = view.findViewById(R.id.rv_home_schedule_table);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvSchedule.setLayoutManager(mLayoutManager);
        // An empty array keeps getItemCount at zero, so the list can be drawn before any data
        // arrives. displaySchedule installs a new adapter rather than updating this one.
        mAdapter = new Adapter(new JSONArray());
        rvSchedule.setAdapter(mAdapter);
        srlSchedule = view.findViewById(R.id.srl_home_schedule_table);
        svSchedule = view.findViewById(R.id.sv_home_schedule_table);
        ivAvatar = view.findViewById(R.id.iv_home_schedule_avatar);

        tvEmpty = view.findViewById(R.id.tv_home_schedule_empty);

        // Starts an upgrade check each time the view is built, with both flags false.
        Beta.checkUpgrade(false, false);

        return view;
    }

    @Override
    protected void setListeners() {
        tvUsername.setOnClickListener(this);
        srlSchedule.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        Log.d(TAG, "initData()");
        // The presenter is created here, and start goes straight to fetchAll. So mPresenter must
        // be set before any refresh, date or settings callback can reach it.
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void setPresenter() {
        mPresenter = new HomeSchedulePresenter(this);
    }

    @Override
    public void loadingSchedule() {

    }

    @Override
    public void displayImportantNotice(String notice) {
        // getView is null when the fragment has no view, and in that case the notice is dropped
        // instead of touching a missing TextView.
        View view = getView();
        if (view != null) {
            TextView tvNotice = view.findViewById(R.id.tv_home_schedule_important_notice);
            // The notice must be non-null, since equals is called on it. An empty string collapses
            // the banner with GONE, so it takes no space.
            if (notice.equals("")) {
                tvNotice.setText("");
                tvNotice.setVisibility(View.GONE);
            } else {
                tvNotice.setVisibility(View.VISIBLE);
                tvNotice.setText(notice);
            }
        }
    }

    @Override
    public void displaySchedule(JSONArray data) {
        // Null and zero-length arrays are handled the same way: a fresh empty adapter clears the
        // old rows, and the empty message replaces the scroll view. For example, a response with
        // no "Lessons" array reaches here as null.
        if (data == null || data.length() <= 0) {
            mAdapter = new Adapter(new JSONArray());
            rvSchedule.setAdapter(mAdapter);

            svSchedule.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            // The adapter keeps this array by reference, so the rows are read from the same object
            // the presenter passed.
            mAdapter = new Adapter(data);
            rvSchedule.setAdapter(mAdapter);

            svSchedule.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayStudent(String name) {
        tvUsername.setText(name);
    }

    @Override
    public void endRefreshing() {
        // The presenter calls this after both a successful and a failed schedule request, so the
        // spinner is turned off either way.
        srlSchedule.setRefreshing(false);
    }

    @Override
    public void displayDate(Calendar scheduleDate, Calendar appTime) {

    }

    @Override
    public void showDatePicker() {

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Log.d(TAG, "onDateSet: " + year + "-" + month + "-" + dayOfMonth);
        // The date picker gives a zero-based month, like Calendar.MONTH, and it is passed on
        // unchanged.
        mPresenter.setDate(year, month, dayOfMonth);
    }

    @Override
    public void onClick(View view) {
        // Only the username label is registered with this listener. It opens settings with a
        // request code so that the result comes back to onActivityResult.
        switch (view.getId()) {
            case R.id.tv_home_schedule_username:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, Constants.SETTINGS);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.SETTINGS:
                // Whatever the result code, the list is cleared and the spinner is shown by hand
                // before reloading. setRefreshing(true) does not fire onRefresh, so fetchAll is
                // called directly. Other request codes are ignored.
                this.displaySchedule(new JSONArray());
                srlSchedule.setRefreshing(true);
                mPresenter.fetchAll();
                break;
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.fetchAll();
    }

    /**
     * Reads its rows straight from the JSON array it was built with. mDataList is assigned only in
     * the constructor, so showing new data means building a new adapter.
     */
    public class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private JSONArray mDataList;

        Adapter(JSONArray dataList) {
            mDataList = dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(HomeScheduleFragment.this.getActivity());
            return new ViewHolder(li, parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // An entry that is not a JSON object makes getJSONObject throw. The exception is
                // only printed, and the holder keeps whatever it showed before.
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
     * Holds one lesson row and keeps the bound JSON object, so a tap can pass it to the lesson
     * screen.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvCourse, tvSubject, tvTitle, tvTime, tvTeacher, tvStatus, tvPayStatus;
        private JSONObject mDataItem;
        private ColorStateList defaultColors;

        ViewHolder(LayoutInflater li, ViewGroup parent) {
            super(li.inflate(R.layout.layout_lesson_item, parent, false));
            tvCourse = itemView.findViewById(R.id.tv_lesson_item_course_title);
            tvTime = itemView.findViewById(R.id.tv_lesson_item_time);
            tvSubject = itemView.findViewById(R.id.tv_lesson_item_subject);
            tvTitle = itemView.findViewById(R.id.tv_lesson_item_title);
            tvTeacher = itemView.findViewById(R.id.tv_lesson_item_teacher);
            tvStatus = itemView.findViewById(R.id.tv_lesson_item_lesson_status);
            tvPayStatus = itemView.findViewById(R.id.tv_lesson_item_pay_status);
            // The layout's status colours are captured once so that bind can restore them. Holders
            // are reused, so without this reset a blue or green colour from an earlier row would
            // carry over.
            defaultColors = tvStatus.getTextColors();
            itemView.setOnClickListener(this);
        }

        void bind(final JSONObject dataItem) {
            this.mDataItem = dataItem;
            String time = dataItem.optString("planStartTime", "");
            // keep only "yyyy-MM-dd HH:mm"
            if (time.length() > 16) {
                time = time.substring(0, 16);
            }
            // A time of zero or one character leaves the label as it was.
            if (time.length() > 1) {
                tvTime.setText(time + " 开始");
            }

            tvCourse.setText(dataItem.optString("courseTitle"));

            // The subject code reads as 0 when it is missing. A code with no entry gives null,
            // which setText shows as empty.
            String subjectStr = Constants.subjectMap.get(mDataItem.optInt("subject"));
            tvSubject.setText(subjectStr);

            String titleStr = dataItem.optString("title");
            // With no title, the topics are joined with a full-width comma. For example, topics
            // ["A","B"] give "A，B". With no "topics" array either, the title is empty.
            if (TextUtils.isEmpty(titleStr)) {
                JSONArray jArray = dataItem.optJSONArray("topics");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; jArray != null && i < jArray.length(); i++) {
                    if (i != 0) {
                        sb.append("，");
                    }
                    sb.append(jArray.optString(i));
                }
                titleStr = sb.toString();
            }
            tvTitle.setText(titleStr);

            tvTeacher.setText("主讲教师：" + dataItem.optString("teacherName"));

            String statusStr = "";
            // A missing status reads as 0 and shows "未开始". Codes not listed leave the text empty.
            // Only statuses 1 and 2 set a colour; the others show the layout's.
            int status = dataItem.optInt("status");
            tvStatus.setTextColor(defaultColors);
            switch(status) {
                case 0:
                    statusStr = "未开始";
                    break;
                case 1:
                    statusStr = "可回看";
                    tvStatus.setTextColor(getResources().getColor(R.color.blue));
                    break;
                case 2:
                    statusStr = "进行中";
                    tvStatus.setTextColor(getResources().getColor(R.color.green));
                    break;
                case 3:
                    statusStr = "即将上课";
                    break;
                case 4:
                    statusStr = "签到中";
                    break;
                case 10:
                    statusStr = "已过期";
                    break;
            }
            tvStatus.setText(statusStr);

            // Free takes precedence over paid, so a lesson with both flags true shows as a free
            // trial. Absent flags count as false, which gives the unpurchased label in the default
            // colours.
            boolean isFree = dataItem.optBoolean("isFree", false);
            boolean payStatus = dataItem.optBoolean("payStatus", false);
            if (isFree) {
                tvPayStatus.setText("免费试听");
                tvPayStatus.setTextColor(getResources().getColor(R.color.errText));
            } else if (payStatus) {
                tvPayStatus.setText("已购买");
                tvPayStatus.setTextColor(getResources().getColor(R.color.colorGold));
            } else {
                tvPayStatus.setText("未购买");
                tvPayStatus.setTextColor(defaultColors);
            }
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick: Clicked");
            LessonHomeActivity.actionStart(HomeScheduleFragment.this.getActivity(),
                    mDataItem.optString("curriculumId"), mDataItem);
        }
    }
}
