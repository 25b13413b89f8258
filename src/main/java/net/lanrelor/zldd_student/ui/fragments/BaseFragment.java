package net.lanrelor.zldd_student.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * onCreateView calls getBundle, bindViewInstance and setListeners in that order; initData runs in
 * onViewCreated, once the view exists and getView() returns it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 获取 arguments 中传入的数据
     */
    protected abstract void getBundle();

    /**
     * 生成该 Fragment 的 View 并绑定其中的控件实例
     */
    protected abstract View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * 为该 Fragment 的相应控件绑定监听器
     */
    protected abstract void setListeners();

    /**
     * 初始化该 Fragment 的数据
     */
    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getBundle();
        View view = bindViewInstance(inflater, container);
        setListeners();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }
}
