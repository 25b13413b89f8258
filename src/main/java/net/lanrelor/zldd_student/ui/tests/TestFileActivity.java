/*
 * Overrides five BaseActivity hooks, each with an empty body, so none of them sets a layout, reads
 * the intent, loads data or adds listeners.
 */
package net.lanrelor.zldd_student.ui.tests;

import net.lanrelor.zldd_student.ui.activities.BaseActivity;

public class TestFileActivity extends BaseActivity {
    @Override
    protected void bindViewInstance() {

    }

    @Override
    protected void getFromIntent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setLayoutContentView() {

    }
}
