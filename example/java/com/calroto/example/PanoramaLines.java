package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.dao.VrCacheConfig;
import com.cydetec.common.vr.util.VrNativeViewUtils;
import com.cydetec.common.vr.view.NativeVRView;
import com.cydetec.common.vr.view.gyroscope.GyroscopeImageView;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The example's lines for the native panorama preview (see README.md): the host handing a work's
 * config to the SDK, the user's fingers on the preview, the device's gyroscope (through the sensor
 * shadow), and what the preview and the config database hold. Work that the SDK runs as an
 * AsyncTask (fetching into the web cache) runs in the background and is waited for.
 */
class PanoramaLines {
    private final Host host;
    private final AtomicInteger tasks = new AtomicInteger();
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);

    PanoramaLines(Host host) {
        this.host = host;
        // The device has a gyroscope.
        shadowOf(sensorManager()).addSensor(gyroscope);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
    }

    private SensorManager sensorManager() {
        return (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Lets background tasks finish (up to 10 s), and what they post run. */
    void awaitTasks() {
        for (int i = 0; i < 500 && tasks.get() > 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** `panorama cache|db|show|drag|pinch|fling|cover|opened ...` */
    void run(String what, String args) {
        String[] words = args.trim().split("\\s+");
        switch (what) {
            case "cache":
                // The host hands a work's config over, as RsVrSdk does.
                VrBase.setVrWebViewCache(args);
                break;
            case "db":
                VrCacheConfig row = VrBase.getDbUtils().getVrCacheConfig(args.trim(), null);
                host.print("panorama db " + args.trim() + (row == null ? " none"
                        : " work_code=" + row.workCode + " pano_index=" + row.panoIndex + " config=" + row.getConfigJson()));
                break;
            case "show":
                NativeVRView view = preview();
                host.print("panorama " + (view == null ? "none" : view.getRouteBackBeanStr()));
                break;
            case "drag":
                swipe(Float.parseFloat(words[0]), Float.parseFloat(words[1]), 200);
                break;
            case "fling":
                swipe(Float.parseFloat(words[0]), 0, Long.parseLong(words[1]));
                break;
            case "pinch":
                pinch(Float.parseFloat(words[0]));
                break;
            case "cover":
                cover();
                break;
            case "opened":
                Activity page = host.vrPage();
                host.print("panorama opened from " + page.getIntent().getSourceBounds()
                        + " offset " + page.getIntent().getFloatExtra("OFFSET_X", 0)
                        + "," + page.getIntent().getFloatExtra("OFFSET_Y", 0));
                break;
            default:
                throw new IllegalArgumentException("no panorama line " + what);
        }
    }

    /** The preview in the open VR page, or null. */
    private NativeVRView preview() {
        Activity page = host.vrPage();
        if (page == null) return null;
        int id = page.getResources().getIdentifier("vr_native", "id", page.getPackageName());
        return VrNativeViewUtils.getNativeVRView(page.findViewById(id));
    }

    /** One finger from the preview's centre by dx, dy px, in 10 moves over the time given. */
    private void swipe(float dx, float dy, long millis) {
        NativeVRView view = preview();
        if (view == null) throw new IllegalStateException("no preview");
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * i / 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Two fingers 100 px apart move until they are 100 x ratio px apart. */
    private void pinch(float ratio) {
        NativeVRView view = preview();
        if (view == null) throw new IllegalStateException("no preview");
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_DOWN, 1, x, y, 50));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 50));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 2, x, y, 50 * ratio));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 50 * ratio));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_UP, 1, x, y, 50 * ratio));
    }

    private static MotionEvent twoFingers(long time, int action, int count, float x, float y, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = y;
        }
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * `gyroscope <x> <y> <z> <ms>`: the device, still until now, turns at these rates (rad/s) for
     * that long; both readings go to every gyroscope listener.
     */
    void gyroscope(String[] rates) {
        long start = SystemClock.elapsedRealtimeNanos();
        long end = start + Long.parseLong(rates[3]) * 1_000_000L;
        float[] values = {Float.parseFloat(rates[0]), Float.parseFloat(rates[1]), Float.parseFloat(rates[2])};
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[3]).setTimestamp(start).build());
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(values).setTimestamp(end).build());
        ViewGroup content = host.page.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GyroscopeImageView) {
                GyroscopeImageView cover = (GyroscopeImageView) content.getChildAt(i);
                host.print("gyroscope cover offset " + cover.getOffsetX() + "," + cover.getOffsetY());
            }
        }
    }

    /** A cover on the host's page that pans with the gyroscope: a 480x270 image in a 320x180 view. */
    private void cover() {
        GyroscopeImageView cover = new GyroscopeImageView(host.page);
        cover.setScaleType(ImageView.ScaleType.CENTER);
        Bitmap image = Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3A6EA5);
        BitmapDrawable drawable = new BitmapDrawable(host.page.getResources(), image);
        drawable.setTargetDensity(image.getDensity());
        cover.setImageDrawable(drawable);
        ViewGroup content = host.page.findViewById(android.R.id.content);
        content.addView(cover, new FrameLayout.LayoutParams(320, 180));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
