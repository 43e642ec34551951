/*
 * Runs location requests through a LocationClient after checking the system GPS provider and
 * runtime permissions. Each outcome goes to a LocationCallback's onFinish; a refused, denied,
 * overlapping, interrupted or timed-out request gives null. A scan span under 1000 ms makes a
 * request one-shot: the first fix or diagnostic stops the client, a timer ends it after timeOut
 * ms, and a recent cached fix can answer without starting the client. isLocating and lastLocation
 * are static, so a running request or a cached fix in one instance affects every instance. Calls
 * flow from startLocating to the GPS dialog if needed, then the permission request, then
 * doLocating.
 */
package com.calreza.location.android.helper;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calreza.common.helper.PermissionHelper;
import com.calreza.common.utils.DialogUtil;
import com.calreza.common.utils.NotificationUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {
    private static final String TAG = "LocationHelper";
    private static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * True from doLocating until stopLocating. It rejects overlapping requests and drops late
     * results, across all instances.
     */
    private static volatile boolean isLocating = false;
    /**
     * 5 × 60 × 1000 = 300000 ms, the default cache lifetime.
     */
    private static final long LAST_LOCATION_EXPIRY_TIME = 5 * 60 * 1000;
    /**
     * Static cache of the last received location with its receipt time in ms, shared by all
     * instances. It stores only fixes (GPS or network loc type), not failed results.
     */
    private static Pair<Long, BDLocation> lastLocation = null;
    /**
     * 5000 ms, the default one-shot timeout.
     */
    private static final long DEF_TIMEOUT = 5 * 1000;
    private Timer timeoutTimer = null;
    /**
     * The no-argument constructor binds to the looper of the thread that built the helper, so the
     * timeout's toast and callback run there.
     */
    private final Handler handler = new Handler();

    private String[] permissions;
    private final LocationClient client;
    private PermissionHelper permissionHelper;
    private boolean needForegroundService;
    /**
     * Public and read on each request, so a caller can change them between calls. A
     * cacheExpiryTime of 0 or less turns off both reading and writing the cache.
     */
    public long cacheExpiryTime = LAST_LOCATION_EXPIRY_TIME;
    public long timeOut = DEF_TIMEOUT;
    /**
     * Set only when locating actually starts. The listener and the timeout both report to it, so
     * it always belongs to the last started request.
     */
    private LocationCallback locationCallback;

    public static boolean isIsLocating() {
        return isLocating;
    }

    public static void clearLastLocation() {
        lastLocation = null;
    }

    public LocationHelper(PermissionHelper permissionHelper, LocationClientOption options, boolean isAccurate, boolean needForegroundService) throws Exception {
        this.permissionHelper = permissionHelper;
        this.needForegroundService = needForegroundService;
        // Only picks the permission list, so it can run before the client exists.
        setAccuracy(isAccurate);
        client = new LocationClient(permissionHelper.getContext());
        resetLocationClientOption(options);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A one-shot request is stopped before the callback, which cancels the timeout
                // timer and clears isLocating. One already ended (timed out, or by a diagnostic
                // message) has had its callback, and drops the result.
                if (isNeedAutoStop()) {
                    synchronized (LocationHelper.this) {
                        if (!isLocating) {
                            return;
                        }
                        stopLocating();
                    }
                }
                // Continuous requests also refresh the cache. Example: with 300000 ms, a fix
                // stored at t answers one-shot requests made before t + 300000.
                if (cacheExpiryTime > 0 && (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation)) {
                    lastLocation = new Pair<>(System.currentTimeMillis(), bdLocation);
                }
                // A continuous request skips the stop above and passes every result, failed
                // location types included, to the callback.
                locationCallback.onFinish(bdLocation);
            }

            @Override
            public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
                super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
                // Ends a one-shot request still locating as well, which then finishes with null.
                if (isNeedAutoStop()) {
                    // Under the lock, only one of the listener, the timeout and this handler can
                    // end a given request and call onFinish.
                    synchronized (LocationHelper.this) {
                        if (isLocating) {
                            stopLocating();
                            locationCallback.onFinish(null);
                        }
                    }
                }
                Log.w(TAG, String.format("--->locType=%d;diagnosticType=%d;diagnosticMessage=%s", locType, diagnosticType, diagnosticMessage));
            }
        });
    }

    public synchronized void startLocating(LocationCallback locationCallback) {
        // The cache answers only one-shot requests, and it is checked before isLocating, so it can
        // answer even while another request runs. Example: a fix cached at 10000 ms and asked for
        // at 250000 ms is 240000 ms old, under the 300000 default, so it is returned.
        if (cacheExpiryTime > 0 && lastLocation != null && isNeedAutoStop() && System.currentTimeMillis() - lastLocation.first < cacheExpiryTime) {
            Log.i(TAG, "--->使用上次定位结果");
            locationCallback.onFinish(lastLocation.second);
            return;
        }
        // The new request is dropped and its callback gets null.
        if (isLocating) {
            Log.w(TAG, "--->Locating task is running.");
            locationCallback.onFinish(null);
            return;
        }
        // Only the GPS provider is checked, so network location also needs it switched on.
        if (isGpsOpen()) {
            checkPermissionAndLocating(locationCallback);
        } else {
            if (locationCallback.isNeedGps()) {
                //没有打开定位服务，提示打开服务
                DialogUtil.showDialog(permissionHelper.getContext(), "定位服务未开启", "请开启定位服务以" + locationCallback.getLocatingPurpose(), "取消", "前往开启", () -> {
                    locationCallback.onFinish(null);
                }, () -> {
                    // After the settings screen closes, the provider is checked again whatever the
                    // activity result was.
                    permissionHelper.starActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), result -> {
                        if (isGpsOpen()) {
                            checkPermissionAndLocating(locationCallback);
                        } else {
                            locationCallback.onFinish(null);
                        }
                    });
                });
            } else {
                Log.w(TAG, "--->GPS is not opened.");
                locationCallback.onFinish(null);
            }
        }
    }

    private void checkPermissionAndLocating(LocationCallback callback) {
        // A null purpose skips the permission request and starts locating directly.
        if (callback.getLocatingPurpose() == null) {
            //不需要请求权限
            doLocating(callback);
        } else {
            //检查权限，再定位
            PermissionHelper.RequestPermissionsCallback requestPermissionsCallback = new PermissionHelper.RequestPermissionsCallback(Pair.create("拒绝权限将无法" + callback.getLocatingPurpose(), permissions)) {
                @Override
                public void onGranted() {
                    doLocating(callback);
                }

                @Override
                public void onDenied(Context context, List<String> notGrantedPermissions) {
                    // Returning true from onPermissionDenied suppresses the default denial
                    // handling. Either way the request ends with null.
                    if (!callback.onPermissionDenied()) {
                        super.onDenied(context, notGrantedPermissions);
                    }
                    callback.onFinish(null);
                }
            };
            permissionHelper.doWithPermission(requestPermissionsCallback);
        }
    }

    private void doLocating(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        if (needForegroundService) {
            Notification notification = NotificationUtil.createNotificationBuilder(permissionHelper.getContext(), null)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation).build();
            // The helper's hashCode serves as the id of the foreground notification.
            client.enableLocInForeground(hashCode(), notification);
        }
        client.start();
        this.locationCallback.onStart();
        // Set after onStart. The timer is armed only for one-shot requests, so a continuous
        // request runs until stopLocating.
        isLocating = true;
        if (isNeedAutoStop()) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (LocationHelper.this) {
                        if (isLocating) {
                            timeoutTimer = null;
                            stopLocating();
                            // The callback runs later on the handler's thread, where the toast can
                            // be shown; by then isLocating is already false, so a late fix is
                            // dropped.
                            handler.post(() -> {
                                Toast.makeText(permissionHelper.getContext(), "定位超时", Toast.LENGTH_SHORT).show();
                                Log.w(TAG, "--->定位超时");
                                LocationHelper.this.locationCallback.onFinish(null);
                            });
                        }
                    }
                }
            }, timeOut);
        }
    }

    /**
     * Never calls the callback, so callers that must report an end, like the listener and the
     * timeout, do it themselves.
     */
    public synchronized void stopLocating() {
        if (needForegroundService) {
            client.disableLocInForeground(true);
        }
        client.stop();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        isLocating = false;
    }

    /**
     * Fine accuracy asks for both coarse and fine location, otherwise only coarse. The change
     * takes effect at the next permission request.
     */
    public void setAccuracy(boolean isAccurate) {
        if (isAccurate) {
            permissions = LOCATION_PERMISSIONS;
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        }
    }

    private boolean isNeedAutoStop() {
        // A scan span below 1000 ms means a single fix; 1000 or more means periodic fixes.
        return client.getLocOption().scanSpan < 1000;
    }

    public void resetLocationClientOption(LocationClientOption options) {
        //除省电模式外都打开GPS
        options.setOpenGps(options.getLocationMode() != LocationClientOption.LocationMode.Battery_Saving);
        options.setIgnoreKillProcess(false);
        //参数有变化时才重新设置
        if (!options.optionEquals(client.getLocOption())) {
            client.setLocOption(options);
        }
    }

    public void destroy() {
        // Only stops locating; the client and its listener stay registered.
        stopLocating();
    }

    private boolean isGpsOpen() {
        LocationManager locationManager = (LocationManager) permissionHelper.getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Defines one request. onFinish gets the location or null, onStart fires once the client
     * starts, and the defaults require GPS and keep the default denial handling.
     */
    public interface LocationCallback {

        default boolean isNeedGps() {
            return true;
        }

        /**
         * 无需请求权限时返回null
         */
        String getLocatingPurpose();

        default void onStart() {
        }

        /**
         * 返回true时不执行默认的权限拒绝处理
         */
        default boolean onPermissionDenied() {
            return false;
        }

        void onFinish(BDLocation location);
    }
}
