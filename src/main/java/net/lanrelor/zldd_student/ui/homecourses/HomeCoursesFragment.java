/*
 * Shows one tab per store subject above a list of course cards, with the data fetched through
 * HomeCoursesPresenter. initData creates and starts the presenter, which requests the subject list
 * and an initial course list. It needs tlSubjects and rvCourses to be bound already, because the
 * responses write into them. Each tab packs its subject and phase into one integer tag. Selecting
 * a tab unpacks the tag and queries that subject's courses, and each response replaces the list's
 * adapter. A course card opens CourseDetailActivity with the course Id. A second adapter and
 * holder pair binds teacher items with a name and an avatar.
 */
package net.lanrelor.zldd_student.ui.homecourses;

import android.content.res.Resources;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.coursedetail.CourseDetailActivity;
import net.lanrelor.zldd_student.ui.fragments.BaseHomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("SameParameterValue")
public class HomeCoursesFragment extends BaseHomeFragment implements HomeCoursesContract.View,
        TabLayout.BaseOnTabSelectedListener {
    private final String TAG = HomeCoursesFragment.class.getSimpleName();
    /**
     * Null until initData runs setPresenter. Tabs only appear after showSubjects, which runs on a
     * presenter response, so onTabSelected finds it set.
     */
    private HomeCoursesContract.Presenter mPresenter;
    private TabLayout tlSubjects;
    private RecyclerView rvCourses;

    public HomeCoursesFragment() {
        // need to have a public empty constructor
    }

    @Override
    public void setPresenter() {
        // Each call builds a new presenter, and with it a new model, so running initData twice
        // replaces the earlier presenter.
        mPresenter = new HomeCoursesPresenter(this);
    }

    @Override
    protected void getBundle() {

    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_home_courses, container, false);

        tlSubjects = root.findViewById(R.id.tl_home_courses_subjects);
        rvCourses = root.findViewById(R.id.rv_home_courses_courses);
        // The layout manager is set once here. showCourses only swaps adapters and relies on this
        // manager already being in place.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rvCourses.setLayoutManager(manager);

        return root;
    }

    @Override
    protected void setListeners() {
        // This must be registered before showSubjects adds tabs. The first tab added is selected
        // at that moment, and that onTabSelected call issues the first per-subject query.
        tlSubjects.addOnTabSelectedListener(this);
    }

    @Override
    public void initData() {
        // start() fires two asynchronous requests: the subject list, and a course list with
        // subject and phase both -1.
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void toast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCartNum(int cartNum) {

    }

    @Override
    public void showSubjects(JSONObject subjects) {
        // The response must carry a "Subjects" array. Otherwise optJSONArray gives null, and
        // length() on it throws before the per-item try is reached.
        JSONArray subjectsArr = subjects.optJSONArray("Subjects");

        for (int i = 0; i < subjectsArr.length(); i++) {
            // A malformed entry is logged and skipped, so the later subjects still get tabs.
            try {
                JSONObject subject = subjectsArr.getJSONObject(i);
                // The tag packs both values as Subject + Phase * 10000. For example, subject 3 and
                // phase 2 give 20003, which onTabSelected splits back with % and /. This holds
                // while Subject stays within 0..9999.
                tlSubjects.addTab(tlSubjects.newTab().setText(subject.optString("Name"))
                        .setTag(subject.optInt("Subject") + subject.optInt("Phase") * 10000));
            } catch (Exception e) {
                Log.e(TAG, "showSubjects: ", e);
            }
        }
    }

    @Override
    public void showCourses(JSONArray courses) {
        // Each response gets a fresh adapter, which discards the previous list and its holders.
        rvCourses.setAdapter(new Adapter(courses));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag is subject + phase * 10000 (showSubjects); adding the first tab selects it.
        int tag = (int) tab.getTag();
        // Tag 20003 queries subject 3, phase 2. The cast unboxes the Integer tag that showSubjects
        // set on every tab.
        mPresenter.queryCourses(tag % 10000, tag / 10000);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Binds course objects from the JSON array it was given. It keeps that reference and reads
     * each position straight from it.
     */
    public class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private JSONArray mDataList;

        Adapter(JSONArray dataList) {
            this.mDataList = dataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new ViewHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {
                // An entry that fails to bind is printed and skipped, and the holder's views stay
                // as they were.
                holder.bind(mDataList.optJSONObject(position));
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
     * Course card holder. The whole card is the click target, and bind stores the item so that
     * onClick can read its Id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvSubjectBadge;
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvTime;
        private ConstraintLayout clTeachers;
        private LinearLayout llTeachers;
        private TextView tvSlashedPrice;
        private TextView tvPrice;
        private TextView tvUnit;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_course_store_item, parent, false));
            itemView.setOnClickListener(this);

            tvSubjectBadge = itemView.findViewById(R.id.tv_course_store_item_subject_badge);
            tvTitle = itemView.findViewById(R.id.tv_course_store_item_title);
            tvDate = itemView.findViewById(R.id.tv_course_store_item_date);
            tvTime = itemView.findViewById(R.id.tv_course_store_item_time);

            clTeachers = itemView.findViewById(R.id.cl_course_store_item_teachers);
            llTeachers = itemView.findViewById(R.id.ll_course_store_item_teachers);

            tvSlashedPrice = itemView.findViewById(R.id.tv_course_store_item_slashed_price);
            tvPrice = itemView.findViewById(R.id.tv_course_store_item_price);
            tvUnit = itemView.findViewById(R.id.tv_course_store_item_unit);
        }

        /**
         * Set by each bind and read by onClick. When a holder is recycled, the item bound last
         * wins.
         */
        private JSONObject mDataItem;

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: Clicked 课程 item");
            // Opens the detail screen for the course last bound here, identified by its "Id"
            // string, which is empty if the key is absent.
            CourseDetailActivity.actionStart(getActivity(), mDataItem.optString("Id"));
        }

        void bind(JSONObject dataItem) {
            this.mDataItem = dataItem;

            // optInt gives 0 when Subject is absent. A code that maps to no name hides the badge.
            String sub = Constants.subjectMap.get(mDataItem.optInt("Subject"));
            if (!TextUtils.isEmpty(sub)) {
                tvSubjectBadge.setText(sub);
                tvSubjectBadge.setVisibility(View.VISIBLE);
            } else {
                tvSubjectBadge.setVisibility(View.GONE);
            }

            tvTitle.setText(mDataItem.optString("Title"));

            // Each optional field sets visibility in both branches because holders are reused. A
            // view hidden for one course must be shown again for the next.
            String dateStr = mDataItem.optString("DateStr");
            if (!TextUtils.isEmpty(dateStr)) {
                tvDate.setText("开课日期：" + dateStr);
                tvDate.setVisibility(View.VISIBLE);
            } else {
                tvDate.setVisibility(View.GONE);
            }

            String timeStr = mDataItem.optString("TimeStr");
            if (!TextUtils.isEmpty(timeStr)) {
                tvTime.setText("上课时间：" + timeStr);
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.GONE);
            }

            // A course without "Teachers" or "Lecturers" has no teacher row.
            JSONObject teachersObj = mDataItem.optJSONObject("Teachers");
            JSONArray teachers = teachersObj == null ? null : teachersObj.optJSONArray("Lecturers");
            // recycled holders still carry the previous item's teacher views
            llTeachers.removeAllViews();
            if (teachers != null && teachers.length() > 0) {
                clTeachers.setVisibility(View.VISIBLE);
                Resources r = getResources();
                for (int i = 0; i < teachers.length(); i++) {
                    // Inflated with no parent, so the item's root layout params from XML are not
                    // kept. The 72dp-wide params below take their place.
                    View teacherItem = View.inflate(getActivity(), R.layout.layout_teacher1_item, null);
                    TextView tvName = teacherItem.findViewById(R.id.tv_teacher1_item_name);
                    ImageView ivAvatar = teacherItem.findViewById(R.id.iv_teacher1_item_avatar);
                    tvName.setText(teachers.optJSONObject(i).optString("Name"));

                    // An empty avatar keeps the layout's default image, as does a failed load.
                    String teacherAvatar = teachers.optJSONObject(i).optString("Avatar");
                    if (!TextUtils.isEmpty(teacherAvatar)) {
                        Picasso.get().load(teacherAvatar).placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default).into(ivAvatar);
                    }
                    // 72dp converted to pixels for this screen's density, for example 144px at
                    // density 2.0 and 216px at 3.0.
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                            , 72f, r.getDisplayMetrics());
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams((int) px
                                    , ViewGroup.LayoutParams.MATCH_PARENT);
                    llTeachers.addView(teacherItem, layoutParams);
                }
            } else {
                clTeachers.setVisibility(View.GONE);
            }

            // Prices are integer hundredths of the currency unit. OriginalPrice 12990 shows as
            // ¥129.9, and a value of 0 or a missing one hides the slashed price.
            int originalPrice = mDataItem.optInt("OriginalPrice");
            if (originalPrice > 0) {
                tvSlashedPrice.setVisibility(View.VISIBLE);
                // The strike-through flag is only added, never cleared. The else branch hides the
                // view instead.
                tvSlashedPrice.setPaintFlags(tvSlashedPrice.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                float price = originalPrice / 100f;
                tvSlashedPrice.setText("¥" + price);
            } else {
                tvSlashedPrice.setVisibility(View.GONE);
            }

            // The current price is always shown. A missing Price reads as 0 and displays ¥0.0.
            float price = mDataItem.optInt("Price") / 100f;
            tvPrice.setText("¥" + price);

            String unit = mDataItem.optString("UnitStr");
            if (!TextUtils.isEmpty(unit)) {
                tvUnit.setText("/" + unit);
                tvUnit.setVisibility(View.VISIBLE);
            } else {
                tvUnit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter for teacher items. It uses getJSONObject, so a non-object entry throws a
     * JSONException, which onBindViewHolder catches and prints.
     */
    public class AdapterT extends RecyclerView.Adapter<ViewHolderT> {
        private JSONArray mDataList;

        AdapterT(JSONArray dataList) {
            this.mDataList = dataList;
        }

        @NonNull
        @Override
        public ViewHolderT onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new ViewHolderT(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderT holder, int position) {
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
     * Holds one teacher item, a name and an avatar, inflated from the same layout that the course
     * card uses for its teacher row.
     */
    public class ViewHolderT extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivAvatar;
        private TextView tvName;

        ViewHolderT(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_teacher1_item, parent, false));

            ivAvatar = itemView.findViewById(R.id.iv_teacher1_item_avatar);
            tvName = itemView.findViewById(R.id.tv_teacher1_item_name);
        }

        private JSONObject mDataItem;

        @Override
        public void onClick(View v) {

        }

        void bind(JSONObject dataItem) {
            this.mDataItem = dataItem;

            tvName.setText(mDataItem.optString("Name"));

            // Both an empty avatar string and a failed load fall back to the default image.
            String teacherAvatar = mDataItem.optString("Avatar");
            if (!TextUtils.isEmpty(teacherAvatar)) {
                // The catch covers exceptions thrown while the Picasso request is being built. A
                // failed download is handled by error() instead.
                try {
                    Picasso.get().load(teacherAvatar).placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default).into(ivAvatar);
                } catch (Exception e) {
                    ivAvatar.setImageResource(R.drawable.avatar_default);
                }
            } else {
                // Setting the default image here resets a recycled holder that last showed another
                // teacher's avatar.
                ivAvatar.setImageResource(R.drawable.avatar_default);
            }
        }
    }
}
