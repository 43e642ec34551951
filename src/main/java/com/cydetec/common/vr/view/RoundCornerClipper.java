package com.cydetec.common.vr.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Paints the four corners of a view outside its rounded rectangle in the corner colour, over what
 * the view has drawn.
 */
public class RoundCornerClipper {
    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float[] mRadii = new float[8];
    private int mWidth;
    private int mHeight;

    public RoundCornerClipper(View view) {
        mView = view;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setRoundCornerColor(int color) {
        mPaint.setColor(color);
        mView.invalidate();
    }

    /** Radii in px: top left, top right, bottom left, bottom right. */
    public void setRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        mRadii[0] = mRadii[1] = topLeft;
        mRadii[2] = mRadii[3] = topRight;
        mRadii[4] = mRadii[5] = bottomRight;
        mRadii[6] = mRadii[7] = bottomLeft;
        updatePath();
        mView.invalidate();
    }

    public void onSizeChanged(int w, int h) {
        mWidth = w;
        mHeight = h;
        updatePath();
    }

    public void drawCorner(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    /** The view's rectangle less its rounded rectangle: the four corner areas. */
    private void updatePath() {
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, mWidth, mHeight, Path.Direction.CW);
        mPath.addRoundRect(new RectF(0, 0, mWidth, mHeight), mRadii, Path.Direction.CW);
    }
}
