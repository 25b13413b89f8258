/*
 * Splash screen that shows its layout and logs the screen size. After a one-second pause it opens
 * the home screen for a logged-in user or the login screen otherwise, then finishes itself. An
 * upgrade check through Bugly's Beta module starts in the same setup step.
 */
package net.lanrelor.zldd_student.ui.activities;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.tencent.bugly.beta.Beta;

import net.lanrelor.zldd_student.HomeActivity;
import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.UserSession;
import net.lanrelor.zldd_student.ui.login.LoginActivity;

public class LauncherActivity extends BaseActivity {

    public static final String TAG = "LauncherActivity";

    @Override
    protected void getFromIntent() {

    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void bindViewInstance() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

        getMetrics();

        // The pause runs on a plain thread so the UI thread keeps drawing the splash meanwhile.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1000);
                    // Back during the pause has finished the splash: open nothing then.
                    if (isFinishing()) return;
                    if (UserSession.isLogin()) {
                        Log.d(TAG, "start HomeActivity");
                        HomeActivity.actionStart(LauncherActivity.this);
                        // Finishing removes the splash from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    } else {
                        Log.d(TAG, "start LoginActivity");
                        LoginActivity.actionStart(LauncherActivity.this);
                        finish();
                    }
                } catch (InterruptedException e) {
                    // If interrupted, neither screen is opened and the splash stays.
                    e.printStackTrace();
                }
            }
        }.start();

        Beta.checkUpgrade(false, false);
    }

    private void getMetrics() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = getResources().getDisplayMetrics().density;
        // Pixels divided by density give dp: 1080 px at density 3.0 is 360 dp.
        float dpWidth = metrics.widthPixels / density;
        float dpHeight = metrics.heightPixels / density;
        Log.d(TAG, "getMatrics: dp:" + dpWidth + "x" + dpHeight + ", px:" + metrics.widthPixels + "x" + metrics.heightPixels);
    }
}
