/*
 * Base for fragments that build their view once and defer loading data until the fragment is
 * resumed and visible to the user. onResume, setUserVisibleHint and onHiddenChanged all lead to
 * checkLoad, which calls lazyLoad only while the visible hint is set, the fragment is not hidden
 * and isDataLoaded is false. Subclasses set isDataLoaded to true once loading succeeds; until then
 * lazyLoad runs again on each resume or visibility change.
 */
package com.elveria.im.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment: initView 每个实例只执行一次, 可见时执行一次 lazyLoad (直到 isDataLoaded 为true)
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Never set here; a subclass sets it to stop further lazyLoad calls.
     */
    protected boolean isDataLoaded;
    private View mRootView;

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void lazyLoad();

    protected void onCreateInitData() {
    }

    protected void onResumeLoadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateInitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root is reused when the view is created again, such as inside a ViewPager; if
        // it is still attached to its old parent it is removed first, because adding a view that
        // already has a parent throws.
        if (mRootView == null) {
            mRootView = initView(inflater, container, savedInstanceState);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeLoadData();
        checkLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint can arrive before the view exists or while paused; the isResumed check
        // leaves that load to onResume.
        if (isResumed()) {
            checkLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            checkLoad();
        }
    }

    private void checkLoad() {
        if (getUserVisibleHint() && !isHidden() && !isDataLoaded) {
            lazyLoad();
        }
    }
}
