/*
 * Shows the lessons related to one knowledge id, which is read from the fragment arguments.
 * initData builds a presenter with that id and starts it. The result arrives in
 * showRelatedLessons, which toggles the empty-state text and swaps in a fresh adapter. Each row
 * binds one JSON lesson object, and tapping a row opens the lesson home screen with that lesson's
 * curriculum id.
 */
package net.lanrelor.zldd_student.ui.statsrelatedlessons;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.fragments.BaseFragment;
import net.lanrelor.zldd_student.ui.lessonhome.LessonHomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsRelatedLessonsFragment extends BaseFragment implements StatsRelatedLessonsContract.View {
    private static final String TAG = StatsRelatedLessonsFragment.class.getSimpleName();

    private StatsRelatedLessonsContract.Presenter mPresenter;

    /**
     * Read from the "knowledgeId" argument; it stays null when the fragment has no arguments and
     * is passed to the presenter as it stands.
     */
    private String knowledgeId;

    private RecyclerView rvRelatedLessons;
    private TextView tvNoRelatedLessons;

    @Override
    protected void getBundle() {
        Bundle args = getArguments();
        if (args != null) {
            knowledgeId = args.getString("knowledgeId");
        }
    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_stats_knowledge_related_lessons, container, false);

        rvRelatedLessons = view.findViewById(R.id.rv_knowledge_related_lessons_container);
        rvRelatedLessons.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty array so that getItemCount returns zero and the list is usable
        // before the lessons load.
        rvRelatedLessons.setAdapter(new Adapter(new JSONArray()));

        tvNoRelatedLessons = view.findViewById(R.id.tv_knowledge_related_lessons_empty);

        return view;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        // The presenter must exist before start() is called, because start() immediately sends the
        // lesson request.
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void setPresenter() {
        mPresenter = new StatsRelatedLessonsPresenter(this, knowledgeId);
    }

    @Override
    public void showRelatedLessons(JSONArray lessons) {
        // A null array is treated the same as an empty one; the presenter passes null when the
        // response has no lessonList array.
        if (lessons == null || lessons.length() == 0) {
            tvNoRelatedLessons.setVisibility(View.VISIBLE);
        } else {
            tvNoRelatedLessons.setVisibility(View.GONE);
        }
        // Each result replaces the adapter instead of updating it, and null is swapped for an
        // empty array so getItemCount never reads a null list.
        rvRelatedLessons.setAdapter(new Adapter(lessons == null ? new JSONArray() : lessons));
    }
    /*

    Adapter

     */

    public class Adapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Holds the lessons as given; an adapter position is used directly as the array index.
         */
        private JSONArray mDataList;

        Adapter(JSONArray dataList) {
            this.mDataList = dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new ViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // An element that is not a JSON object is logged, and the holder keeps whatever it
            // showed before instead of crashing the list.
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

    /*

    View holder

     */

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCourse, tvTime, tvSubject, tvTitle, tvTeacher, tvStatus, tvPayStatus;
        private JSONObject mDataItem;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_lesson_item_alternative1, parent, false));
            // The holder itself is the click listener, so a tap acts on whichever item was last
            // bound into mDataItem.
            itemView.setOnClickListener(this);

            tvCourse = itemView.findViewById(R.id.tv_lesson_item_course_title);
            tvTime = itemView.findViewById(R.id.tv_lesson_item_time);
            tvSubject = itemView.findViewById(R.id.tv_lesson_item_subject);
            tvTitle = itemView.findViewById(R.id.tv_lesson_item_title);
            tvTeacher = itemView.findViewById(R.id.tv_lesson_item_teacher);
            tvStatus = itemView.findViewById(R.id.tv_lesson_item_lesson_status);
            tvPayStatus = itemView.findViewById(R.id.tv_lesson_item_pay_status);
        }

        void bind(JSONObject data) {
            mDataItem = data;
            // optString yields an empty string for a missing key, so a lesson without a start time
            // shows a blank time line. Only a value longer than one character gets the suffix.
            String time = data.optString("wexin_startTime");
            tvTime.setText(time.length() > 1 ? time + " 开始" : "");
            tvCourse.setText(data.optString("courseName"));
            tvSubject.setText(data.optString("subjectDetailName"));
            tvTitle.setText(data.optString("title"));
            tvTeacher.setText("主讲教师：" + data.optString("teacherName"));
            String status = "";
            // Reset to blue on every bind because holders are recycled; without this, a row last
            // bound to status 2 would keep the other colour.
            tvStatus.setTextColor(getResources().getColor(R.color.blue));
            // optInt returns 0 for a missing or non-numeric status, so such a lesson shows the
            // code-0 label. Codes outside 0 to 4 leave the label empty.
            switch (data.optInt("status")) {
                case 0:
                    status = "未开始";
                    break;
                case 1:
                    status = "可回看";
                    break;
                case 2:
                    status = "进行中";
                    // Only the in-progress state changes the label colour from the layout's blue.
                    tvStatus.setTextColor(getResources().getColor(R.color.circleLessonQuestion));
                    break;
                case 3:
                    status = "即将上课";
                    break;
                case 4:
                    status = "签到中";
                    break;
                default:
                    break;
            }
            tvStatus.setText(status);
            boolean isFree = data.optBoolean("isFree", false);
            boolean payStatus = data.optBoolean("payStatus", false);
            // A free lesson shows the free label even when payStatus is true. Both flags default
            // to false when absent, which gives the third label in grey.
            if (isFree) {
                tvPayStatus.setText("免费试听");
                tvPayStatus.setTextColor(getResources().getColor(R.color.errText));
            } else if (payStatus) {
                tvPayStatus.setText("已购买");
                tvPayStatus.setTextColor(getResources().getColor(R.color.colorGold));
            } else {
                tvPayStatus.setText("未购买");
                tvPayStatus.setTextColor(getResources().getColor(R.color.grey));
            }
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick: Clicked");
            // The whole lesson object is passed along with its curriculum id, which becomes an
            // empty string if the key is missing.
            LessonHomeActivity.actionStart(getActivity(), mDataItem.optString("curriculumId"), mDataItem);
        }
    }
}
