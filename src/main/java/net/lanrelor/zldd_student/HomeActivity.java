/*
 * Runs the student home screen as four tab fragments sharing one container. bindViewInstance adds
 * each fragment under a fixed tag, flushes those adds, then shows the courses tab. setListener
 * routes bottom-navigation picks through onNavigationItemSelected to setFragment, which detaches
 * every other fragment and attaches the chosen one. getOrCreateFragment turns a layout id into a
 * fragment instance and caches it in homeFragmentMap. The back key goes through attemptExit, which
 * works with the exitTrigger flag and a background runnable that clears the flag after two
 * seconds.
 */
package net.lanrelor.zldd_student;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.List;

import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.fragments.BaseHomeFragment;
import net.lanrelor.zldd_student.ui.homecourses.HomeCoursesFragment;
import net.lanrelor.zldd_student.ui.homeschedule.HomeScheduleFragment;
import net.lanrelor.zldd_student.ui.homestats.HomeStatsFragment;
import net.lanrelor.zldd_student.ui.homeuser.HomeUserFragment;
import net.lanrelor.zldd_student.ui.homework.HomeworkActivity;

/**
 * Home screen with four tabs shown in R.id.main_fragment_container and switched from the bottom
 * navigation. The back key needs two presses to exit.
 */
public class HomeActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Tags under which the tab fragments are added. addFragment and setFragment both find
     * fragments by these, so they must stay distinct.
     */
    private static final String FRAG_TAG_USER = "frag_tag_user";
    private static final String FRAG_TAG_SCHEDULE = "frag_tag_schedule";
    private static final String FRAG_TAG_COURSES = "frag_tag_courses";
    private static final String FRAG_TAG_STATS = "frag_tag_stats";
    private static final String TAG = HomeworkActivity.class.getSimpleName();
    BottomNavigationView bnvNav;

    RadioGroup rgAppBar;

    /**
     * The first back press sets this, and ResetExitTriggerThread clears it from another thread
     * after 2000 ms. It is volatile so the main thread sees that reset.
     */
    private volatile boolean exitTrigger = false;

    /**
     * Fragment instances keyed by layout id, filled only by getOrCreateFragment. It lives with
     * this activity instance, while the fragment manager may keep fragments across recreation.
     */
    SparseArray<BaseHomeFragment> homeFragmentMap = new SparseArray<>();

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void getFromIntent() {

    }

    @Override
    protected void bindViewInstance() {
        bnvNav = findViewById(R.id.navigation);

        // All four fragments go into the same container, each under its own tag. setFragment
        // finds them by that tag.
        addFragment(R.layout.fragment_home_user, FRAG_TAG_USER);
        addFragment(R.layout.fragment_home_schedule, FRAG_TAG_SCHEDULE);
        addFragment(R.layout.fragment_home_courses, FRAG_TAG_COURSES);
        addFragment(R.layout.fragment_home_stats, FRAG_TAG_STATS);
        // The adds above must have run for setFragment to find the tags.
        getSupportFragmentManager().executePendingTransactions();

        setFragment(FRAG_TAG_COURSES);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        bnvNav.setOnNavigationItemSelectedListener(this);
    }

    private void addFragment(int layoutId, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // When the activity is recreated, the manager may already hold a fragment under this tag.
        // In that case nothing new is created or added. The cast assumes anything under these tags
        // is a BaseHomeFragment.
        BaseHomeFragment baseHomeFragment = (BaseHomeFragment) fragmentManager.findFragmentByTag(tag);

        if (baseHomeFragment == null) {
            BaseHomeFragment homeFragment = getOrCreateFragment(layoutId);
            fragmentManager.beginTransaction()
                    .add(R.id.main_fragment_container, homeFragment, tag)
                    .commit();
        }
    }

    /**
     * Shows only the fragment with this tag. One transaction detaches every other fragment the
     * manager holds and attaches the chosen one. An unknown tag changes nothing.
     */
    private void setFragment(String tag) {
        // The lock on the activity makes concurrent calls build and commit their transactions one
        // at a time.
        synchronized (this) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                List<Fragment> fragmentList = fragmentManager.getFragments();

                Log.i(TAG, "setFragment: size of fragmentList: " + fragmentList.size());

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // For example, with all four fragments added and the stats tag chosen, this loop
                // detaches user, schedule and courses. The attach below then applies to stats,
                // whether or not it was detached before.
                for (Fragment f : fragmentList) {
                    if (f != fragment) fragmentTransaction.detach(f);
                }
                fragmentTransaction.attach(fragment);

                fragmentTransaction.commit();
            }
        }
    }

    private BaseHomeFragment getOrCreateFragment(int id) {
        BaseHomeFragment fragment = homeFragmentMap.get(id);

        // A layout id outside the four cases leaves fragment null, and that null is stored and
        // returned.
        if (homeFragmentMap.get(id) == null) {
            switch (id) {
                case R.layout.fragment_home_stats:
                    fragment = new HomeStatsFragment();
                    break;
                case R.layout.fragment_home_user:
                    fragment = new HomeUserFragment();
                    break;
                case R.layout.fragment_home_schedule:
                    fragment = new HomeScheduleFragment();
                    break;
                case R.layout.fragment_home_courses:
                    fragment = new HomeCoursesFragment();
                    break;
            }
            homeFragmentMap.put(id, fragment);
        }

        return fragment;
    }

    /**
     * Starts this activity from any context with a plain intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning without calling super keeps the default back handling from running, so one
        // press cannot close the screen by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            attemptExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void attemptExit() {
        // A second press while the flag is still set finishes the activity and then ends the
        // process with status 0.
        if (exitTrigger) {
            finish();
            System.exit(0);
        } else {
            // First press: show the hint, arm the flag, and start a thread that clears it after
            // 2000 ms. A press after that window only shows the hint again.
            Toast.makeText(getApplicationContext(), R.string.hint_click_twice_to_exit, Toast.LENGTH_SHORT).show();
            exitTrigger = true;
            new Thread(new ResetExitTriggerThread()).start();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Maps each menu item to a tab tag; navigation_market opens the courses tab. Returning
        // true marks the item as selected, and unknown ids return false.
        switch (item.getItemId()) {
            case R.id.navigation_schedule:
                setFragment(FRAG_TAG_SCHEDULE);
                return true;
            case R.id.navigation_user:
                setFragment(FRAG_TAG_USER);
                return true;
            case R.id.navigation_market:
                setFragment(FRAG_TAG_COURSES);
                return true;
            case R.id.navigation_stats:
                setFragment(FRAG_TAG_STATS);
                return true;
            default:
                return false;
        }
    }

    /**
     * Sleeps 2000 ms and then clears exitTrigger. If interrupted, it skips the reset and the flag
     * stays set. Each first press starts a new one.
     */
    private class ResetExitTriggerThread implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(2000);
                exitTrigger = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
