/*
 * A RecyclerView that tells a listener, after each changed layout, whether the view two levels up
 * is wider than tall; the share dialog uses this to pick its layout. In landscape, it slides 40 px
 * up over 400 ms when attached and 40 px down when onExitAnim is called.
 */
package com.calroto.android.vrsdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.common.vr.base.VrBase;

class ShareRecyclerView extends RecyclerView {
    public ShareRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ShareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    interface OnLayoutListener {
        void onLayout(boolean isLand);
    }

    private OnLayoutListener mOnLayoutListener;

    public void setOnLayoutListener(OnLayoutListener mOnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This requires a parent and grandparent that are Views; the size is read on every layout
        // but only reported when changed is true.
        int layoutHeight = ((View) getParent().getParent()).getHeight();
        int layoutWidth = ((View) getParent().getParent()).getWidth();
        if (changed) {
            if (mOnLayoutListener != null) {
                mOnLayoutListener.onLayout(layoutWidth > layoutHeight);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (VrBase.isLandOrientation()) {
            // Passing a single value animates translationY from its current value to -40 over 400
            // ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", -40.0F);
            animator.setDuration(400);
            animator.start();
        }
    }

    public void onExitAnim() {
        if (VrBase.isLandOrientation()) {
            // This reverses the attach slide by moving to +40 from the current offset, again only
            // in landscape.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 40.0F);
            animator.setDuration(400);
            animator.start();
        }
    }
}
