/*
 * RecyclerView spacing that gives every item side pixels of left and right padding and a
 * bottom-pixel gap beneath it.
 */
package com.elveria.im.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距：每项下方 bottom 像素，左右各 side 像素
 */
public class RVItemDecoration extends RecyclerView.ItemDecoration {

    private final int bottom;
    private final int side;

    public RVItemDecoration(int bottom, int side) {
        this.bottom = bottom;
        this.side = side;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets are the same for every position, including the last, so the list also ends
        // with a bottom gap.
        outRect.set(side, 0, side, bottom);
    }
}
