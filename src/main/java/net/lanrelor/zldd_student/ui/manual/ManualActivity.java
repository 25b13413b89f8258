/*
 * Shows a bundled HTML guide in a WebView under a fixed action bar title, and closes when the
 * action bar's home button is pressed. The WebView is looked up in bindViewInstance and loaded in
 * initData, so the lookup must come first.
 */
package net.lanrelor.zldd_student.ui.manual;

import android.view.MenuItem;
import android.webkit.WebView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;

public class ManualActivity extends BaseActivity {
    private WebView wvManual;

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_manual);
        setActionBarTitle("操作指南");
    }

    @Override
    protected void bindViewInstance() {
        wvManual = findViewById(R.id.wv_manual);
    }

    @Override
    protected void getFromIntent() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        // Loads a page packaged in the app's assets, so the guide needs no network.
        wvManual.loadUrl("file:///android_asset/manual/index.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
