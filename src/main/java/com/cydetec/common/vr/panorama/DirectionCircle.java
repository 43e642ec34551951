/*
 * Draws a filled disc with a pie wedge over it, showing a direction and an angular width on a
 * circle. Measuring asks for a preferred radius, layout fixes the centre at half the measured size
 * and clamps the radius to half the width, and onDraw paints the disc, then a wedge centred on
 * direction and fov degrees wide. Callers move and widen the wedge through setDirection and
 * setFov.
 */
package com.cydetec.common.vr.panorama;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DirectionCircle extends View {
    private final String tag = "PercentCircle";

    private int mBackgroundInColor;
    private Paint mBackgroundInPaint;

    private int mRingColor;
    private Paint mRingPaint;

    private int mCircleY;
    private int mCircleX;
    private int mRadius;

    private float fov = 10.0f;
    private float direction = 90.0f;
    private float mCurrentAngle;
    private RectF mArcRectF;

    public DirectionCircle(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only this constructor seeds the radius and both colors, and it has to do so before init,
     * which copies the colors into the paints; the other two constructors leave radius and colors
     * at zero.
     */
    public DirectionCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRadius = 360; //半径
        mBackgroundInColor = 0xffffffff; //内圆白色
        mRingColor = Color.parseColor("#a1e0fd"); //扇形颜色
        init(context);
    }

    public DirectionCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        mCurrentAngle = 0;

        mBackgroundInPaint = new Paint();
        mBackgroundInPaint.setAntiAlias(true);
        mBackgroundInPaint.setColor(mBackgroundInColor);
        mBackgroundInPaint.setStyle(Paint.Style.FILL);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Resolves one axis: EXACTLY takes the parent's size, otherwise the diameter is wanted, capped
     * by the limit under AT_MOST. With radius 360, AT_MOST 500 gives 500 and UNSPECIFIED gives
     * 720.
     */
    private int measure(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = (mRadius) * 2;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mCircleX = getMeasuredWidth() / 2;
        mCircleY = getMeasuredHeight() / 2;

        // The clamp looks at width alone and is written back to mRadius, so after a 500-pixel-wide
        // layout the radius stays 250 for later measures and draws as well.
        if (mRadius > mCircleX) {
            mRadius = mCircleX;
        }
        mArcRectF = new RectF(mCircleX - mRadius, mCircleY - mRadius, mCircleX + mRadius, mCircleY + mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制内圆背景
        mRingColor = Color.parseColor("#f99740");
        mRingPaint.setColor(mRingColor);
        canvas.drawCircle(mCircleX, mCircleY, mRadius, mBackgroundInPaint);
        mRingColor = Color.parseColor("#a1e0fd");
        mRingPaint.setColor(mRingColor);
        // The start angle is direction minus half the fov and the sweep is fov, with the centre
        // included so the arc closes into a wedge; direction 90 and fov 10 cover 85 to 95 degrees,
        // clockwise from the positive x-axis as Canvas measures angles.
        canvas.drawArc(mArcRectF, direction - fov / 2, fov, true, mRingPaint);
    }

    /**
     * Takes effect at the next draw; neither setter asks for a redraw.
     */
    public void setFov(float fov) {
        this.fov = fov;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }
}
