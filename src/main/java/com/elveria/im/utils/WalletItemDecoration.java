/*
 * Grid spacing that splits space across columns so every column ends up the same width, and adds
 * space above every row after the first.
 */
package com.elveria.im.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列间、行间的等宽间距
 */
public class WalletItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int spanCount;

    public WalletItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With space 30 and spanCount 3: column 0 gets left 0 and right 20, column 1 gets 10 and
        // 10, and column 2 gets 20 and 0. Every column loses 20 px, and each gap between columns
        // is 30.
        int column = position % spanCount;
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // Only the first row, meaning positions below spanCount, gets no top gap.
        outRect.top = position >= spanCount ? space : 0;
    }
}
