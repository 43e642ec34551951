/*
 * A LinearLayout whose corners are painted by a RoundCornerClipper. When the view is inflated from
 * XML, its attributes supply a corner color and four separate radii. Every size change is passed
 * on so the clipper knows the current bounds. After the normal drawing, the clipper paints the
 * corners inside a canvas save and restore.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calroto.vr.R;

/**
 * 带圆角的 LinearLayout
 */

public class RoundCornerLinearLayout extends LinearLayout {

    /**
     * One clipper per view, bound to this layout and kept for its whole life.
     */
    private final RoundCornerClipper mRoundCornerClipper = new RoundCornerClipper(this);

    public RoundCornerLinearLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // A view built from code without attributes leaves the clipper as constructed; it can be
        // set up later through getRoundCornerClipper.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.cl_roundCornerLinearLayout, defStyleAttr, defStyleRes);
        // A missing corner_color gives 0, a fully transparent ARGB value.
        mRoundCornerClipper.setRoundCornerColor(
                typedArray.getColor(R.styleable.cl_roundCornerLinearLayout_corner_color, 0));

        // Radii go in the order top-left, top-right, bottom-left, bottom-right and are rounded to
        // whole pixels; a missing one is 0.
        mRoundCornerClipper.setRadius(
                typedArray.getDimensionPixelSize(
                        R.styleable.cl_roundCornerLinearLayout_top_left_radius, 0),
                typedArray.getDimensionPixelSize(
                        R.styleable.cl_roundCornerLinearLayout_top_right_radius, 0),
                typedArray.getDimensionPixelSize(
                        R.styleable.cl_roundCornerLinearLayout_bottom_left_radius, 0),
                typedArray.getDimensionPixelSize(
                        R.styleable.cl_roundCornerLinearLayout_bottom_right_radius, 0)
        );

        // The TypedArray has to be recycled after the last read.
        typedArray.recycle();
    }


    @Override
    public void draw(Canvas canvas) {
        // Background and children are drawn first, so the corners are painted over them.
        super.draw(canvas);
        // Saving and restoring to this count keeps any clip or transform the clipper applies from
        // reaching later drawing.
        final int save = canvas.save();
        mRoundCornerClipper.drawCorner(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the clipper's bounds equal to the view's new width and height.
        mRoundCornerClipper.onSizeChanged(w, h);
    }

    public RoundCornerClipper getRoundCornerClipper() {
        return mRoundCornerClipper;
    }

}
