/*
 * Turns gyroscope readings into scene rotation for NativeVRView instances through one shared
 * instance. Each view is held with a flag that is set when its hosting activity registers and
 * cleared when that activity unregisters. register starts gyroscope delivery to this listener and
 * unregister stops it. onSensorChanged multiplies each angular rate by the time since the previous
 * event to get an angle step, and hands that step to every flagged view's gyroMove.
 */
package com.cydetec.common.vr.panorama;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.cydetec.common.vr.view.NativeVRView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanoramaManager implements SensorEventListener {
    private static final String TAG = "PanoramaManager";
    /**
     * Maps each view to its enabled flag; every value put here is a non-null boolean, which the
     * unboxing in onSensorChanged relies on.
     */
    private Map<NativeVRView, Boolean> mViewsMap = new HashMap<>();
    private List<Activity> mActivityList = new ArrayList<>();
    private SensorManager sensorManager;
    /**
     * Nanosecond timestamp of the last gyroscope event; 0 means there is no previous event, so no
     * step can be computed yet.
     */
    private long mEndTimestamp;
    private static final float NS2S = 1.0f / 1000000000.0f; // nanosecond to second
    private double mMaxAngle = Math.PI / 2.0f;
    private float mExtent = 1.0f;

    private PanoramaManager() {
    }

    /**
     * Holder idiom: the JVM builds the instance lazily and thread-safely the first time
     * getInstance touches this class.
     */
    private static class PanoramaManagerHolder {
        private static final PanoramaManager sGyroscopeManager = new PanoramaManager();
    }

    public static PanoramaManager getInstance() {
        return PanoramaManagerHolder.sGyroscopeManager;
    }

    /**
     * A view whose activity is already registered starts enabled; otherwise it waits for register
     * to flip its flag. A view with no Activity up its parent chain stays false.
     */
    public void addView(NativeVRView view) {
        if (mActivityList.contains(getActivityFromView(view))) {
            mViewsMap.put(view, true);
        } else {
            mViewsMap.put(view, false);
        }
    }

    public void removeView(NativeVRView view) {
        mViewsMap.remove(view);
    }

    public void register(Activity activity) {
        mActivityList.add(activity);
        // put on an existing key only replaces the value, so it doesn't disturb this keySet
        // iteration.
        for (NativeVRView view : mViewsMap.keySet()) {
            for (Activity activity1 : mActivityList) {
                if (getActivityFromView(view) == activity1) {
                    mViewsMap.put(view, true);
                }
            }
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(activity.SENSOR_SERVICE);
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        // Reset so the first event after registering only records its timestamp, instead of
        // producing one large step across the paused gap.
        mEndTimestamp = 0;
    }

    public void unregister(Activity activity) {
        mActivityList.remove(activity);
        for (NativeVRView view : mViewsMap.keySet()) {
            if (getActivityFromView(view) == activity) {
                mViewsMap.put(view, false);
            }
        }
        if (sensorManager == null) {
            return;
        }
        // Stops all delivery, not just for this activity; views of other still-registered
        // activities keep their true flag but get no events until register runs again.
        sensorManager.unregisterListener(this);
        sensorManager = null;
    }

    public void setExtent(float degree) {
        mExtent = degree;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (mEndTimestamp != 0) {
                for (NativeVRView view : mViewsMap.keySet()) {
                    // Each step is rate in rad/s times elapsed ns times NS2S times 2 times
                    // mExtent, with the y-axis rate first and the x-axis rate second; a rate of
                    // 0.5 over 20,000,000 ns with extent 1 gives 0.5 x 0.02 x 2 = 0.02.
                    if (mViewsMap.get(view)) {
                        //*2使场景转动幅度大于手机转动幅度
                        view.gyroMove(event.values[1] * (event.timestamp - mEndTimestamp) * NS2S * 2 * mExtent, event.values[0] * (event.timestamp - mEndTimestamp) * NS2S * 2 * mExtent);
                    }
                }
            }
            mEndTimestamp = event.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Walks up the parent chain until a view's context is an Activity, and returns null if the
     * chain ends first.
     */
    private Activity getActivityFromView(View view) {
        if (view.getContext() instanceof Activity) {
            return (Activity) view.getContext();
        } else if (view.getParent() instanceof View) {
            return getActivityFromView((View) view.getParent());
        } else {
            return null;
        }
    }
}
