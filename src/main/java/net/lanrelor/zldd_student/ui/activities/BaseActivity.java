/*
 * Base for the app's activities: onCreate registers each instance with ActivityCollector and
 * onDestroy removes it. onCreate also drives subclass setup through five abstract hooks in a fixed
 * order. The other lifecycle overrides only log. The title setters post to the UI thread, so they
 * can be called from worker threads.
 */
package net.lanrelor.zldd_student.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import net.lanrelor.zldd_student.base.ActivityCollector;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * getClass() is resolved at runtime, so the tag is the subclass name, not BaseActivity.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * 获取从启动该 Activity 的 Intent 中传入的数据
     */
    protected abstract void getFromIntent();

    /**
     * 设置 ContentView
     */
    protected abstract void setLayoutContentView();

    /**
     * 绑定该 Activity 中的控件实例
     */
    protected abstract void bindViewInstance();

    /**
     * 为该 Activity 的相应控件绑定监听器
     */
    protected abstract void setListener();

    /**
     * 初始化该 Activity 的数据
     */
    protected abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: onCreate" + this.getClass().getSimpleName());
        ActivityCollector.addActivity(this);
        // Intent data is read before the layout is set. bindViewInstance must follow
        // setLayoutContentView because views exist only after setContentView, and listeners and
        // data come after the views are bound.
        getFromIntent();
        setLayoutContentView();
        bindViewInstance();
        setListener();
        initData();
    }

    /**
     * 销毁当前 Activity 并为 ActivityCollector 将它从 Activity 列表中移除
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: onDestroy");
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: onResume");
    }

    /**
     * 结束所有 Activity，除了当前 Activity
     */
    protected void finishOthers() {
        // Taking this activity out of the collector first keeps it out of finishAll; adding it
        // back keeps it tracked so onDestroy can remove it.
        ActivityCollector.removeActivity(this);
        ActivityCollector.finishAll();
        ActivityCollector.addActivity(this);
    }

    /**
     * title is a string resource id, as taken by ActionBar.setTitle(int); nothing is done when the
     * theme provides no action bar.
     */
    protected void setActionBarTitle(final int title) {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ab.setTitle(title);
                }
            });
        }
    }

    public void setActionBarTitle(final String title) {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ab.setTitle(title);
                }
            });
        }
    }

    /**
     * Unlike the title setters, this touches the action bar directly, so it belongs on the UI
     * thread.
     */
    public void showActionBarBackBtn() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
