/*
 * Shows one pager page and one tab per subject for the stats home screen. initData builds a
 * HomeStatsPresenter and starts it, and the presenter's asynchronous result arrives in
 * showSubjects. showSubjects adds tabs and installs a fresh WrongBookSubjectSummaryPagerAdapter on
 * the pager. The adapter's data array is shared state: the demo click listener replaces it and
 * calls notifyDataSetChanged, and the adapter turns each entry into a StatsSubjectSummaryFragment.
 * The tab strip is bound to the pager, so it follows the adapter's page titles.
 */
package net.lanrelor.zldd_student.ui.homestats;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.fragments.BaseHomeFragment;
import net.lanrelor.zldd_student.ui.statssubjectsummary.StatsSubjectSummaryFragment;
import net.lanrelor.zldd_student.ui.view.NoAnimationViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeStatsFragment extends BaseHomeFragment
        implements HomeStatsContract.View, TabLayout.BaseOnTabSelectedListener {
    private static final String TAG = HomeStatsFragment.class.getSimpleName();
    private HomeStatsContract.Presenter mPresenter;
    private TabLayout tlSubjects;
    private NoAnimationViewPager pagerSubjectSummary;
    /**
     * Stays null until showSubjects runs, so the demo listener must check it before swapping data.
     */
    private WrongBookSubjectSummaryPagerAdapter mPagerAdapter;
    /**
     * Holds 1 or 2 to record which demo array the adapter holds. It starts at 1, so the first tap
     * loads the two-entry array.
     */
    private int shownDemoSet = 1;

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home_stats, container, false);

        // a bad demo
        TextView tv = view.findViewById(R.id.tv_wrong_book_home_title);
        // Each tap swaps the adapter between the two fixed arrays below, alternating on shownDemoSet, and
        // rebuilds all pages.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray data = new JSONArray();
                JSONArray data2 = new JSONArray();
                JSONObject s1 = new JSONObject();
                JSONObject s2 = new JSONObject();
                JSONObject s3 = new JSONObject();
                try {
                    s1.put("name", "数学");
                    s1.put("subject", 2);
                    s1.put("phase", 1);
                    s2.put("name", "英语");
                    s2.put("subject", 3);
                    s2.put("phase", 2);
                    s3.put("name", "数学");
                    s3.put("subject", 2);
                    s3.put("phase", 2);
                    data.put(s1);
                    data2.put(s2);
                    data2.put(s3);
                } catch (JSONException e) {
                    Log.e(TAG, "onClick: ", e);
                }

                // A tap before the subject list has loaded finds no adapter and does nothing, so
                // the demo never builds its own.
                if (mPagerAdapter == null) {
                    return;
                }
                if (shownDemoSet == 1) {
                    shownDemoSet = 2;
                    mPagerAdapter.data = data2;
                } else {
                    shownDemoSet = 1;
                    mPagerAdapter.data = data;
                }
                mPagerAdapter.notifyDataSetChanged();
            }
        });

        tlSubjects = view.findViewById(R.id.tl_home_wrong_book_subject_list);
        pagerSubjectSummary = view.findViewById(R.id.pager_home_wrong_book_subject_summary);

        // Binding the tab strip to the pager makes tab selection page the pager. The tab strip
        // also takes its titles from the adapter's getPageTitle.
        tlSubjects.setupWithViewPager(pagerSubjectSummary);

        return view;
    }

    @Override
    protected void getBundle() {

    }

    @Override
    protected void setListeners() {
        // Uses tlSubjects, which bindViewInstance assigns, so this must run after the view is
        // bound.
        tlSubjects.addOnTabSelectedListener(this);
    }

    @Override
    public void initData() {
        // The presenter must exist before start(), which begins the network request that ends in
        // showSubjects.
        this.setPresenter();
        mPresenter.start();
    }

    @Override
    public void setPresenter() {
        mPresenter = new HomeStatsPresenter(this);
    }

    @Override
    public void showSubjects(JSONArray data) {
        // Expects a non-null array. A bad entry is logged and skipped, so the remaining tabs are
        // still added.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject s = data.getJSONObject(i);
                // The tag packs both values as subject + 10000 * phase. For example, subject 2
                // with phase 1 gives 10002, and subject 3 with phase 2 gives 20003. phase = tag /
                // 10000 and subject = tag % 10000 recover the values while subject stays between 0
                // and 9999.
                tlSubjects.addTab(
                        tlSubjects.newTab().setText(s.optString("name")).setTag(
                                s.optInt("subject") + 10000 * s.optInt("phase")
                        )
                );
            } catch (Exception e) {
                Log.e(TAG, "showSubjects: ", e);
            }
        }

        FragmentManager fm = this.getChildFragmentManager();
        Log.i(TAG, "showSubjects: subject list length: " + data.length());
        // Each call creates a new adapter on the child fragment manager, so the page fragments
        // belong to this fragment rather than its activity.
        mPagerAdapter = new WrongBookSubjectSummaryPagerAdapter(fm, data);
        pagerSubjectSummary.setAdapter(mPagerAdapter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.i(TAG, "onTabSelected: " + tab.getTag() + "-" + tab.getText() + " selected");

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Log.i(TAG, "onTabUnselected: " + tab.getTag() + "-" + tab.getText() + " unselected");

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Log.i(TAG, "onTabReselected: " + tab.getTag() + "-" + tab.getText() + " reselected");

    }

    /**
     * 科目简介页面的pager adapter
     */
    private class WrongBookSubjectSummaryPagerAdapter extends FragmentStatePagerAdapter {
        private JSONArray data;

        WrongBookSubjectSummaryPagerAdapter(FragmentManager fm, JSONArray subjectData) {
            super(fm);
            Log.i(TAG, "WrongBookSubjectSummaryPagerAdapter: constructor called");
            data = subjectData;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a page from the entry at the same index. The argument keys "id", "phase" and
            // "name" are what the summary fragment receives.
            JSONObject s = data.optJSONObject(position);
            StatsSubjectSummaryFragment fragment = new StatsSubjectSummaryFragment();
            Bundle args = new Bundle();
            args.putInt("id", s.optInt("subject"));
            args.putInt("phase", s.optInt("phase"));
            args.putString("name", s.optString("name"));
            fragment.setArguments(args);
            Log.i(TAG, "getItem: AAAAAAAAA getBundle ===============================");

            return fragment;
        }

        @Override
        public int getCount() {
            Log.i(TAG, "getCount: getcount = " + data.length());
            // The count is read from the current array on every call. Reassigning data and then
            // notifying is therefore enough to change the number of pages, for example from 1 to 2
            // on the first demo tap.
            return data.length();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return data.optJSONObject(position).optString("name");
        }

        /**
         * 总是返回POSITION_NONE，使notifyDataSetChanged后所有页面重新创建
         *
         * @param object 当前传递的view
         * @return 重新初始化
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // A state pager adapter otherwise keeps existing page fragments, which still hold
            // arguments built from the old array after data is swapped.
            Log.i(TAG, "getItemPosition: called");
            return POSITION_NONE;
        }
    }
}
