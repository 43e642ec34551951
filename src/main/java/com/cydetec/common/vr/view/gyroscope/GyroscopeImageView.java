/*
 * While attached, the view listens to the gyroscope. Each event's angular rate, times the time
 * since the last event, becomes a pixel pan, and onDraw draws the image shifted by it. Without a
 * gyroscope or sensor service, no listener is registered and the offsets stay 0.
 */
package com.cydetec.common.vr.view.gyroscope;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A cover image that pans with the device's tilt, within the part of the image wider or taller
 * than the view. getOffsetX/Y give the pan in px, which the VR page starts its cover from.
 */
public class GyroscopeImageView extends ImageView implements SensorEventListener {
    /**
     * Sensor timestamps are in nanoseconds; this turns their difference into seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /** px of pan per radian turned */
    private static final float PX_PER_RAD = 300f;

    private float mOffsetX;
    private float mOffsetY;
    private long mLastTimestamp;

    public GyroscopeImageView(Context context) {
        super(context);
    }

    public GyroscopeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            manager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            manager.unregisterListener(this);
        }
        // Clearing the timestamp makes the first event after the next attach start the clock again
        // instead of adding the whole time spent detached.
        mLastTimestamp = 0;
        super.onDetachedFromWindow();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first event only records its time, since there is no interval yet.
        if (mLastTimestamp != 0) {
            float dt = (event.timestamp - mLastTimestamp) * NS2S;
            // The pan is held to half the image's overflow in each direction; e.g. a 1200 px wide
            // drawable in a 1000 px view gives maxX 100, so X stays within -100 to 100.
            float maxX = Math.max(0, (drawableWidth() - getWidth()) / 2f);
            float maxY = Math.max(0, (drawableHeight() - getHeight()) / 2f);
            // Rotation about the device's y axis (values[1]) pans X and rotation about its x axis
            // (values[0]) pans Y; e.g. 0.5 rad/s for 0.02 s adds 0.5 × 0.02 × 300 = 3 px.
            mOffsetX = clamp(mOffsetX + event.values[1] * dt * PX_PER_RAD, maxX);
            mOffsetY = clamp(mOffsetY + event.values[0] * dt * PX_PER_RAD, maxY);
            invalidate();
        }
        mLastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the translation from reaching anything drawn after the image.
        canvas.save();
        canvas.translate(mOffsetX, mOffsetY);
        super.onDraw(canvas);
        canvas.restore();
    }

    private int drawableWidth() {
        // With no drawable the size is 0, so the max is 0 and clamp pins the offset at 0.
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
    }

    private int drawableHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
    }

    private static float clamp(float value, float max) {
        return Math.max(-max, Math.min(max, value));
    }
}
