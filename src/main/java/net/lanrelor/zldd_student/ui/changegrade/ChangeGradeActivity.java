/*
 * Lets the user pick a school phase, a phase structure and a grade from three popup menus, then
 * submits them through the presenter. Each menu choice writes one of mPhase, mPhaseMode or mGrade
 * and then calls update(). update() brings the three into agreement, refreshes their labels and
 * enables submit only for a complete choice. The presenter seeds the same fields from the server
 * through update(phase, structure, grade). Grades use one 1–12 scale across all phases and are
 * named from mode54 or mode63, which initData fills before the presenter starts.
 */
package net.lanrelor.zldd_student.ui.changegrade;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.lanrelor.zldd_student.HomeActivity;
import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;

public class ChangeGradeActivity extends BaseActivity implements ChangeGradeContract.View, View.OnClickListener {

    /**
     * 0 means no phase; 1 to 3 select the labels set in updateSelectedPhase.
     */
    private int mPhase = 0;
    /**
     * "54", "63", or "" for none; any other string is shown as "...".
     */
    private String mPhaseMode = "";
    /**
     * Grade on a single 1–12 scale across all phases; 0 means none chosen.
     */
    private int mGrade = 0;
    private ConstraintLayout clPhase, clMode, clGrade;
    private TextView tvPhase, tvMode, tvGrade;
    private ImageView ivPhase, ivMode, ivGrade;
    /**
     * mode54 and mode63 both map keys 1–12 to grade names; the key stays the same grade number
     * while its name depends on the structure.
     */
    private Map<Integer, String> mode54, mode63, phases;
    private String gradesS = "一二三四五六";
    private Button btnSubmit;
    /**
     * MODE_REGISTER or MODE_SETTING from the intent; it decides whether exit() opens the home
     * screen and whether the action bar shows a back arrow.
     */
    private int mode;
    public static int MODE_REGISTER = 1;
    public static int MODE_SETTING = 2;

    private ChangeGradeContract.Presenter mPresenter;

    public static final String TAG = "ChangeGradeActivity";


    /**
     * In register mode the home screen is started before this one finishes; in any other mode the
     * screen just closes.
     */
    public void exit() {
        if (mode == MODE_REGISTER) {
            HomeActivity.actionStart(this);
            finish();
        } else {
            finish();
        }
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Server values pass through update() before display; e.g. phase 3 with structure "54" keeps
     * phase 3 and blanks the structure.
     */
    public void update(int phase, String phaseStructure, int grade) {
        this.mPhase = phase;
        this.mPhaseMode = phaseStructure;
        this.mGrade = grade;
        update();
    }

    /**
     * Sets only the field and label; the menus call update() instead, which keeps all three fields
     * consistent.
     */
    public void updateSelectedPhase(int phase) {
        mPhase = phase;
        switch (mPhase) {
            case 1:
                tvPhase.setText("小学");
                break;
            case 2:
                tvPhase.setText("初中");
                break;
            case 3:
                tvPhase.setText("高中");
                break;
            default:
                tvPhase.setText("...");
        }
    }

    /**
     * Any structure other than "54", including "", uses mode63; grade 0 is not a key, so it shows
     * "...".
     */
    public void updateSelectedGrade(int grade) {
        mGrade = grade;
        try {
            String gradeName;
            if (mPhaseMode.equals("54")) {
                gradeName = mode54.get(grade);
            } else {
                gradeName = mode63.get(grade);
            }
            if (gradeName == null) gradeName = "...";

            tvGrade.setText(gradeName);
        } catch (Exception e) {
            tvGrade.setText("...");
        }
    }

    public void updateSelectedPhaseStructure(String phaseStructure) {
        mPhaseMode = phaseStructure;
        if (phaseStructure.equals("54")) {
            tvMode.setText("五四制");
        } else if (phaseStructure.equals("63")) {
            tvMode.setText("六三制");
        } else {
            tvMode.setText("...");
        }
    }

    public void showPhaseMenu() {
        PopupMenu popupMenu = new PopupMenu(this, tvPhase);
        Menu menu = popupMenu.getMenu();
        // Menu item ids are the phase numbers 1–3, so the click handler stores the id directly;
        // Constants.phaseMap supplies the label, with "未知" as the fallback.
        for (int i = 1; i <= 3; i++) {
            menu.add(0, i, i - 1, Constants.phaseMap.get(i, "未知"));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Grade and structure are left as they were; update() resets the grade if it no
                // longer fits the new phase.
                mPhase = item.getItemId();
                update();

                return true;
            }
        });

        popupMenu.show();
    }

    // Normalizes phase, phase structure and grade so the grade lies within the selected phase.
    public void update() {
        int numLimit = 6;
        switch (mPhase) {
            case 1:
                clMode.setVisibility(View.VISIBLE);
                // Phase 1: under "54" grades 1–5 are valid; otherwise the structure becomes "63"
                // and grades 1–6 are valid. E.g. grade 6 under "54" is above 5 and resets to 0.
                if (mPhaseMode.equals("54")) numLimit = 5;
                else mPhaseMode = "63";
                if (numLimit < mGrade || 1 > mGrade) mGrade = 0;
                break;
            case 2:
                clMode.setVisibility(View.VISIBLE);
                // Phase 2: under "63" grades 7–9 are valid, under "54" grades 6–9; e.g. grade 6
                // with "63" is below 7 and resets to 0.
                numLimit = 7;
                if (!mPhaseMode.equals("54")) mPhaseMode = "63";
                else numLimit = 6;
                if (9 < mGrade || numLimit > mGrade) mGrade = 0;
                break;
            case 3:
                // Phase 3 hides the structure row and clears the structure; only grades 10–12 are
                // kept.
                clMode.setVisibility(View.GONE);
                mPhaseMode = "";
                if (12 < mGrade || 10 > mGrade) mGrade = 0;
                break;
            default:
                // Any other phase value resets all three fields, which disables submit below.
                mPhase = 0;
                mPhaseMode = "";
                mGrade = 0;
        }
        updateSelectedPhase(mPhase);
        updateSelectedPhaseStructure(mPhaseMode);
        updateSelectedGrade(mGrade);

        // After the clamping above, any non-zero grade lies inside its phase's range, so an
        // enabled button always submits a consistent triple.
        if (mPhase == 0 || (mPhase < 3 && mPhaseMode.equals("")) || mGrade == 0) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
    }

    public void showModeMenu() {
        PopupMenu popupMenu = new PopupMenu(this, tvMode);
        Menu menu = popupMenu.getMenu();
        // Item id 2 stands for "54"; any other id is treated as "63".
        menu.add(0, 1, 0, "六三制");
        menu.add(0, 2, 1, "五四制");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id != 2) {
                    mPhaseMode = "63";
                } else {
                    mPhaseMode = "54";
                }

                update();
                return true;
            }
        });

        popupMenu.show();
    }

    public void showGradeMenu() {
        int start, end;
        Map<Integer, String> gradeNames;
        // Offers the same ranges update() accepts: phase 1 gives 1–6 (1–5 under "54"), phase 2
        // gives 7–9 (6–9 under "54") and phase 3 gives 10–12; with no phase, no menu opens.
        switch (mPhase) {
            case 1:
                start = 1;
                end = 6;
                if (mPhaseMode.equals("54")) end = 5;
                break;
            case 2:
                start = 7;
                end = 9;
                if (mPhaseMode.equals("54")) start = 6;
                break;
            case 3:
                start = 10;
                end = 12;
                break;
            default:
                return;
        }

        // Phase 3 clears the structure, so it uses mode63; for keys 10–12 its names match
        // mode54's.
        gradeNames = mode63;

        if (mPhaseMode.equals("54")) {
            gradeNames = mode54;
        }

        PopupMenu popupMenu = new PopupMenu(this, tvGrade);
        Menu menu = popupMenu.getMenu();

        for (int i = start; i <= end; i++) {
            // Item ids are the grade numbers, so the handler stores them directly; using the grade
            // as the order keeps the items ascending.
            menu.add(0, i, i, gradeNames.get(i));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mGrade = item.getItemId();
                update();
                return true;
            }
        });

        popupMenu.show();
    }


    @Override
    protected void bindViewInstance() {
        setActionBarTitle("设置年级");

        // Only settings mode gets the back arrow; in register mode the back key is handled by
        // exit(), which opens the home screen.
        if (mode == MODE_SETTING)
            showActionBarBackBtn();

        this.clPhase = findViewById(R.id.cl_change_grade_phase);
        this.tvPhase = findViewById(R.id.tv_change_grade_phase_val);
        this.ivPhase = findViewById(R.id.iv_change_grade_phase_arrow);
        this.clMode = findViewById(R.id.cl_change_grade_mode);
        this.tvMode = findViewById(R.id.tv_change_grade_mode_val);
        this.ivMode = findViewById(R.id.iv_change_grade_mode_arrow);
        this.clGrade = findViewById(R.id.cl_change_grade_grade);
        this.tvGrade = findViewById(R.id.tv_change_grade_grade_val);
        this.ivGrade = findViewById(R.id.iv_change_grade_grade_arrow);
        this.btnSubmit = findViewById(R.id.btn_change_grade_submit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar arrow only finishes the screen and does not go through exit().
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void getFromIntent() {
        // Settings mode is the default when the extra is missing.
        this.mode = getIntent().getIntExtra("mode", MODE_SETTING);
    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_change_grade);
    }

    @Override
    protected void setListener() {
        this.clPhase.setOnClickListener(this);
        this.clMode.setOnClickListener(this);
        this.clGrade.setOnClickListener(this);
        this.btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        this.phases = new HashMap<>();
        this.phases.put(1, "小学");
        this.phases.put(2, "初中");
        this.phases.put(3, "高中");

        // Under "54", key 6 is the first grade of phase 2, so keys 6–9 have different names from
        // mode63's while the keys keep the same 1–12 scale.
        this.mode54 = new HashMap<>();
        this.mode54.put(1, "小一");
        this.mode54.put(2, "小二");
        this.mode54.put(3, "小三");
        this.mode54.put(4, "小四");
        this.mode54.put(5, "小五");
        this.mode54.put(6, "初一");
        this.mode54.put(7, "初二");
        this.mode54.put(8, "初三");
        this.mode54.put(9, "初四");
        this.mode54.put(10, "高一");
        this.mode54.put(11, "高二");
        this.mode54.put(12, "高三");

        this.mode63 = new HashMap<>();
        this.mode63.put(1, "小一");
        this.mode63.put(2, "小二");
        this.mode63.put(3, "小三");
        this.mode63.put(4, "小四");
        this.mode63.put(5, "小五");
        this.mode63.put(6, "小六");
        this.mode63.put(7, "初一");
        this.mode63.put(8, "初二");
        this.mode63.put(9, "初三");
        this.mode63.put(10, "高一");
        this.mode63.put(11, "高二");
        this.mode63.put(12, "高三");

        // The tables are filled before the presenter starts, because its reply runs update(),
        // which reads them.
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void setPresenter() {
        mPresenter = new ChangeGradePresenter(this);
    }

    public static void actionStart(Context context, int mode) {
        Intent intent = new Intent(context, ChangeGradeActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_change_grade_phase:
                showPhaseMenu();
                break;
            case R.id.cl_change_grade_mode:
                showModeMenu();
                break;
            case R.id.cl_change_grade_grade:
                showGradeMenu();
                break;
            case R.id.btn_change_grade_submit:
                // Sends the fields as update() last left them; the button is enabled only when the
                // choice is complete.
                mPresenter.setCurrentGrade(mPhase, mPhaseMode, mGrade);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                // The super call is skipped for the back key, so exit() alone decides where the
                // user goes.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
