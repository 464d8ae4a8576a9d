package com.quareto.sociax.t4.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：onCreateView 加载 getLayoutId() 的布局并保留根视图（findViewById 在其中查找），
 * 然后依次调用 initView → initAdapter → setListeners → initListener → initData。
 * initIntentData 与 registerEventBus 在 onCreate 中各调一次（子类在 onDetach 里注销）。
 */
public abstract class FragmentSociax extends Fragment {

    protected LayoutInflater inflater;
    /** 布局根视图 */
    protected View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        registerEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(getLayoutId(), container, false);
        initView();
        initAdapter();
        setListeners();
        initListener();
        initData();
        return view;
    }

    /** 在布局根视图中查找 */
    public View findViewById(int id) {
        return view.findViewById(id);
    }

    /** 页面布局 */
    public abstract int getLayoutId();

    /** 查找视图 */
    public abstract void initView();

    /** 加载数据 */
    public abstract void initData();

    /** 读取参数，默认无 */
    public void initIntentData() {
    }

    /** 设置适配器，默认无 */
    public void initAdapter() {
    }

    /** 设置监听，默认无 */
    public void setListeners() {
    }

    /** 设置监听，默认无 */
    public void initListener() {
    }

    /** 注册 EventBus，默认不注册 */
    public void registerEventBus() {
    }
}
