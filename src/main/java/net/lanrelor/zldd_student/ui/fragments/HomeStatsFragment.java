/*
 * A home-screen fragment whose hooks do nothing: it reads no bundle, attaches no listeners, loads
 * no data, and returns a null view from bindViewInstance.
 */
package net.lanrelor.zldd_student.ui.fragments;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HomeStatsFragment extends BaseHomeFragment {
    @Override
    protected void getBundle() {

    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        return null;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void initData() {

    }
}
