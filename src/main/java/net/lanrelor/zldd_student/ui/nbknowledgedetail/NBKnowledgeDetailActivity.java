/*
 * Shows statistics for one knowledge point: a header with the correct rate and a summary text,
 * above three tabbed fragment pages. The id and name arrive as intent extras that actionStart
 * writes and getFromIntent reads. initData builds an NBKnowledgePresenter for that id and starts
 * it. When the summary request returns, the presenter calls back into showCorrectRate and
 * showInspiringText. Each tab's fragment receives the same id as its argument.
 */
package net.lanrelor.zldd_student.ui.nbknowledgedetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.statsconsolidations.StatsConsolidationsFragment;
import net.lanrelor.zldd_student.ui.statsrelatedlessons.StatsRelatedLessonsFragment;
import net.lanrelor.zldd_student.ui.statswrongquestions.StatsWrongQuestionsFragment;

public class NBKnowledgeDetailActivity extends BaseActivity implements NBKnowledgeDetailContract.View {
    private static final String TAG = "NBKnowledgeDetailActivity";
    /**
     * Created in setPresenter from initData, and reused by onActivityResult to reload the summary.
     */
    private NBKnowledgeDetailContract.Presenter mPresenter;

    private String knowledgeId;
    private String knowledgeName;

    private ConstraintLayout clHeader;
    private TextView tvRate;
    private TextView tvSummary;

    private TabLayout tabLayout;
    private ViewPager pager;

    @Override
    public void setPresenter() {
        // knowledgeId must already be read from the intent here, because the presenter and its
        // model keep the id given at construction.
        mPresenter = new NBKnowledgePresenter(this, knowledgeId);

    }

    @Override
    protected void bindViewInstance() {
        clHeader = findViewById(R.id.cl_stats_wrong_questions_header);
        tvRate = findViewById(R.id.tv_stats_wrong_questions_rate_value);
        tvSummary = findViewById(R.id.tv_stats_knowledge_detail_summary);
        tabLayout = findViewById(R.id.tl_stats_wrong_questions_tabs);
        pager = findViewById(R.id.pager_stats_wrong_questions);
        // Links the tabs to the pager so the tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(pager);
        pager.setAdapter(new KnowledgeStatsDetailAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void getFromIntent() {
        knowledgeId = getIntent().getStringExtra("knowledgeId");
        knowledgeName = getIntent().getStringExtra("knowledgeName");
    }

    @Override
    protected void setListener() {

    }

    public static void actionStart(Context context, String knowledgeId, String knowledgeName) {
        Intent i = new Intent(context, NBKnowledgeDetailActivity.class);
        i.putExtra("knowledgeId", knowledgeId);
        i.putExtra("knowledgeName", knowledgeName);
        context.startActivity(i);
    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_knowledge_stat_detail);
        // knowledgeName comes from the intent extra, so the title is only correct if getFromIntent
        // has run before this.
        setActionBarTitle(knowledgeName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: FFFFFFFFFFFFFFFFFF");
        // After any returned result, waits three seconds and then reloads the summary. It also
        // installs a fresh adapter so the three pages are created again, and selects the second
        // tab. Errors thrown inside the delayed block are logged rather than propagated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPresenter.start();
                    pager.setAdapter(new KnowledgeStatsDetailAdapter(
                            getSupportFragmentManager()));
                    pager.setCurrentItem(1);
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
            }
        }, 3000);

    }

    @Override
    protected void initData() {
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void showCorrectRate(double rate) {
        clHeader.setVisibility(View.VISIBLE);
        // Converts a fraction to a whole percentage by truncation, not rounding: 0.876 becomes
        // 87.6 and then 87.
        tvRate.setText(String.valueOf((int) (rate * 100)));
    }

    @Override
    public void showInspiringText(String text) {
        tvSummary.setText(text);
    }

    /**
     * Supplies the three pages. getCount and the switch cases in getItem and getPageTitle must
     * stay in step, since any other position yields null in getItem.
     */
    private class KnowledgeStatsDetailAdapter extends FragmentPagerAdapter {

        KnowledgeStatsDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle b;
            switch (position) {
                // Each page gets a new Bundle carrying the knowledge id, so the fragment can read
                // the id from its arguments.
                case 0:
                    StatsWrongQuestionsFragment f = new StatsWrongQuestionsFragment();
                    b = new Bundle();
                    b.putString("knowledgeId", NBKnowledgeDetailActivity.this.knowledgeId);
                    f.setArguments(b);
                    return f;
                case 1:
                    StatsConsolidationsFragment f2 = new StatsConsolidationsFragment();
                    b = new Bundle();
                    b.putString("knowledgeId", NBKnowledgeDetailActivity.this.knowledgeId);
                    f2.setArguments(b);
                    return f2;
                case 2:
                    StatsRelatedLessonsFragment f3 = new StatsRelatedLessonsFragment();
                    b = new Bundle();
                    b.putString("knowledgeId", NBKnowledgeDetailActivity.this.knowledgeId);
                    f3.setArguments(b);
                    return f3;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "错题";
                case 1:
                    return "练习";
                case 2:
                    return "讲解";
                default:
                    // Falls back to the base adapter's title for positions outside the three known
                    // pages.
                    return super.getPageTitle(position);
            }
        }
    }
}
