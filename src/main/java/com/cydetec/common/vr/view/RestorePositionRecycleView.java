/*
 * A RecyclerView that listens to its own scroll changes and, after each one, records the adapter
 * position and top offset of its first attached child in a new RecycleViewPosition. getPosition
 * hands out the latest record. restorePosition feeds a saved record to
 * LinearLayoutManager.scrollToPositionWithOffset, so the same item returns at the same pixel
 * offset.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RestorePositionRecycleView extends RecyclerView implements View.OnScrollChangeListener {

    private RecycleViewPosition mPosition;


    public RestorePositionRecycleView(Context context) {
        super(context);
        configRestorePosition();
    }

    public RestorePositionRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configRestorePosition();
    }

    /**
     * Null until the first scroll event that finds an attached child.
     */
    public RecycleViewPosition getPosition() {
        return mPosition;
    }

    public RestorePositionRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configRestorePosition();
    }

    private void configRestorePosition() {
        setOnScrollChangeListener(this);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Index 0 is the topmost attached view; a layout manager must be set before the first
        // scroll event.
        View header = getLayoutManager().getChildAt(0);
        // With no child attached (an empty list) there is no position to record.
        if (header == null) {
            return;
        }
        // A new object on every scroll, so a record already handed out by getPosition is not
        // changed by later scrolling.
        mPosition = new RecycleViewPosition();
        mPosition.setLastOffset(header.getTop());
        mPosition.setLastPosition(getLayoutManager().getPosition(header));

    }

    /**
     * Does nothing without a layout manager or a record; otherwise the manager must be a
     * LinearLayoutManager for the cast.
     */
    public void restorePosition(RecycleViewPosition position) {
        if (getLayoutManager() == null || position == null) return;
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position.getLastPosition(), position.getLastOffset());
    }


}
