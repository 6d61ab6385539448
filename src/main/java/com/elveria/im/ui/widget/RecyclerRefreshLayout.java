/*
 * SwipeRefreshLayout that reports pull-to-refresh, scroll offsets and reaching the end of its
 * RecyclerView child to one SuperRefreshLayoutListener. It acts as its own refresh listener. Once
 * inflation finishes, it attaches a scroll listener to each direct RecyclerView child, so the list
 * must be declared inside it in XML. The caller ends both a refresh and a page load by calling
 * onComplete.
 */
package com.elveria.im.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 下拉刷新、滑到底部加载更多；直接子 View 为 RecyclerView。
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private SuperRefreshLayoutListener listener;

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only after XML inflation, so a RecyclerView added later in code gets no scroll
        // listener.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (listener == null) {
                            return;
                        }
                        // Offset after this scroll step; subtracting dy gives the offset before
                        // it, e.g. offset 300 after dy 40 reports 260 as the old one.
                        int y = recyclerView.computeVerticalScrollOffset();
                        listener.onScrollState(y, y - dy);
                        // Fires when a downward scroll step leaves no room to scroll further down.
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            listener.onScrollToBottom();
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // 停在底部且未在刷新时加载下一页
                        if (listener != null && newState == RecyclerView.SCROLL_STATE_IDLE
                                && !recyclerView.canScrollVertically(1) && !isRefreshing()) {
                            // Fires again each time scrolling stops at the bottom, so the listener
                            // must ignore it while a page is already loading.
                            listener.onLoadMore();
                        }
                    }
                });
            }
        }
    }

    public void setSuperRefreshLayoutListener(SuperRefreshLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefreshing();
        }
    }

    /** 刷新或加载结束 */
    public void onComplete() {
        // Stops the spinner; onLoadMore is blocked while isRefreshing is true, so a refresh that
        // never calls this leaves load-more off.
        setRefreshing(false);
    }

    public interface SuperRefreshLayoutListener {
        void onRefreshing();

        void onLoadMore();

        void onScrollToBottom();

        void onScrollState(int scrollY, int oldScrollY);
    }
}
