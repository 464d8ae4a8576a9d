/*
 * Base fragment that inflates the layout id a subclass supplies; nothing here reads loadState or
 * calls isRefreshEnabled, so subclasses own both.
 */
package com.quareto.sociax.thinksnsbase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类: inflates getLayoutId(); subclasses call initView/initData themselves.
 */
public abstract class BaseFragment extends Fragment {

    /** 0 空闲, 1 刷新中, 2 加载更多中 */
    protected int loadState = 0;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    public abstract void initView(View view);

    public void initData() {
    }

    protected boolean isRefreshEnabled() {
        return false;
    }
}
