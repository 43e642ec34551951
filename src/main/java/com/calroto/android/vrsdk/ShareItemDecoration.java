/*
 * Puts the same fixed offsets on all four sides of every RecyclerView item.
 */
package com.calroto.android.vrsdk;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every cell of the share grid the same padding.
 */
class ShareItemDecoration extends RecyclerView.ItemDecoration {

    private final Rect mPadding;

    ShareItemDecoration(Rect padding, int spanCount) {
        // A copy, so later changes to the caller's Rect leave the offsets unchanged.
        mPadding = new Rect(padding);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mPadding);
    }
}
