/*
 * Shows the app version and the student's current phase, and lets the user switch phase from a
 * popup or log out. Data flows from SettingModel through SettingPresenter into showCurrentPhase.
 * The popup reads the presenter's cached phase list and hands the user's choice back to
 * switchPhase. Logging out clears cookies, stops the player service and opens the login screen.
 */
package net.lanrelor.zldd_student.ui.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.service.OldPlayerService;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.login.LoginActivity;

public class SettingActivity extends BaseActivity implements SettingContract.View, View.OnClickListener {

    private static final String TAG = "SettingActivity";

    private Button btnLogout;
    private TextView tvVersion;
    private TextView tvPhaseName;
    private ImageView ivPhaseArrow;

    /**
     * Created in initData and null before that, so the click handlers that reach it assume
     * initData has run.
     */
    private SettingContract.Presenter mPresenter;

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void bindViewInstance() {
        btnLogout = findViewById(R.id.btn_logout);
        tvVersion = findViewById(R.id.tv_settings_appver);
        tvPhaseName = findViewById(R.id.tv_settings_phase);
        ivPhaseArrow = findViewById(R.id.iv_settings_phase_arrow);
    }

    @Override
    protected void setListener() {
        btnLogout.setOnClickListener(this);
        tvPhaseName.setOnClickListener(this);
        ivPhaseArrow.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The presenter must exist before start, which requests phases and later fills the phase
        // label asynchronously.
        showVersion();

        setPresenter();
        mPresenter.start();
    }

    private void showVersion() {
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            // The app_version string supplies a format with a slot for the version name; if the
            // package lookup or formatting throws, the label is left empty.
            tvVersion.setText(String.format(getResources().getString(R.string.app_version), versionName));
        } catch (Exception e) {
            e.printStackTrace();
            tvVersion.setText("");
        }
    }

    /**
     * Static entry point for logging out from any context; it clears cookies and opens login
     * before stopping OldPlayerService.
     */
    public static void logout(Context context) {
        CommonApi.clearCookies();
        LoginActivity.jumpTo(context);

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Casts on the assumption that the binder belongs to OldPlayerService, then tears
                // playback down in order: pause, detach the surface, release, clear.
                OldPlayerService.PlayerBinder binder = (OldPlayerService.PlayerBinder) service;
                Log.i(TAG, "onServiceConnected: (logout)");
                binder.pause();
                binder.setSurface(null);
                binder.release();
                binder.clearAll();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        context.stopService(new Intent(context, OldPlayerService.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                // Cookies are cleared before login opens, and finish removes the settings screen
                // from the back stack.
                CommonApi.clearCookies();

                stopService(new Intent(SettingActivity.this, OldPlayerService.class));
                LoginActivity.actionStart(SettingActivity.this);
                finish();
                break;
            case R.id.tv_settings_phase:
            case R.id.iv_settings_phase_arrow:
                showPhasesMenu();
                break;
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button just closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void getFromIntent() {

    }

    @Override
    public void showCurrentPhase(String phaseName) {
        ((TextView) (findViewById(R.id.tv_settings_phase))).setText(phaseName);
    }

    @Override
    public void showPhasesMenu() {
        // The list is null until the first phase request succeeds; in that case, or when it is
        // empty, the method returns without showing anything.
        List<Integer> list = mPresenter.getPhases();
        PopupMenu menu = new PopupMenu(this, tvPhaseName);
        Menu m = menu.getMenu();
        if (list == null || list.size() == 0) return;

        int i = 0;
        for (int p : list) {
            // Each item's id is the phase value itself and its order is the list position; phases
            // missing from phaseMap get a fallback label.
            m.add(0, p, i++, Constants.phaseMap.get(p, "未知"));
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int phase = item.getItemId();
                Log.i(TAG, "onMenuItemClick: phase = " + phase);
                // Picking the phase the model already has cached sends no request; the comparison
                // uses the value from the last successful phase request.
                if (mPresenter.getCurrentPhase() != phase) {
                    mPresenter.switchPhase(phase);
                }
                return true;
            }
        });
        menu.show();
    }

    @Override
    public void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPresenter() {
        mPresenter = new SettingPresenter(this);
    }
}
