/*
 * Hosts an AnswerBoardFragment for one notebook entry, whose id arrives as an intent extra set by
 * actionStart. The fragment is attached in bindViewInstance with the id as its argument, and the
 * home button closes the screen.
 */
package net.lanrelor.zldd_student.ui.notebookinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardFragment;

public class NotebookInfoActivity extends BaseActivity {
    private String mNotebookId;

    @Override
    protected void bindViewInstance() {
        FragmentManager fm = getSupportFragmentManager();
        AnswerBoardFragment fragment = (AnswerBoardFragment)
                fm.findFragmentById(R.id.frame_notebook_info_wrapper);
        // When the activity is recreated, the fragment manager restores the earlier fragment into
        // the container. A new one is therefore built only when none is found, which keeps
        // duplicates from stacking.
        if (fragment == null) {
            fragment = new AnswerBoardFragment();
            Bundle b = new Bundle();
            // mNotebookId must have been read in getFromIntent before this runs, or the fragment
            // gets a null id.
            b.putString("notebookId", mNotebookId);
            fragment.setArguments(b);
            fm.beginTransaction()
                    .replace(R.id.frame_notebook_info_wrapper, fragment)
                    .commit();
        }
    }

    @Override
    protected void getFromIntent() {
        mNotebookId = getIntent().getStringExtra("notebookId");
    }

    @Override
    protected void setListener() {}

    @Override
    protected void initData() {}

    public static void actionStart(Context context, String notebookId) {
        Intent intent = new Intent(context, NotebookInfoActivity.class);
        intent.putExtra("notebookId", notebookId);
        context.startActivity(intent);
    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_notebook_info);
        setActionBarTitle("错题详情");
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
