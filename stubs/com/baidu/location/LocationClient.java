/*
 * Stand-in for Baidu's location SDK (com.baidu.location, served by no registry). It locates
 * through Android's LocationManager: after start(), each fix from the GPS or network provider
 * becomes a BDLocation of type 61 or 161, handed to the registered listeners once (scan span
 * below 1000 ms) or at each new fix until stop(). Without a location permission, start() gets no
 * fix: the listeners get a diagnostic message, then (unless stopped meanwhile) a failed result of
 * type 62. Baidu's servers (coordinate systems, address lookup) are not rebuilt. In the
 * foreground, the notification given is shown while locating.
 */
package com.baidu.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** Diagnostic type: locating failed, the app holds no location permission. */
    public static final int LOC_DIAGNOSTIC_TYPE_NEED_CHECK_LOC_PERMISSION = 4;

    private static boolean agreePrivacy = false;

    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener fixListener = this::onFix;
    private LocationClientOption option = new LocationClientOption();
    private int foregroundId;
    private Notification foregroundNotification;
    private boolean started;

    /** The user's consent to the privacy policy, which must come before any client is built. */
    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("the privacy policy is not agreed to");
        }
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    /** Applies from the next start(). */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        locationManager.removeUpdates(fixListener);
        started = true;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new Handler(Looper.getMainLooper()).post(this::onNoPermission);
            return;
        }
        long interval = option.scanSpan < 1000 ? 0 : option.scanSpan;
        LocationClientOption.LocationMode mode = option.getLocationMode();
        if (option.isOpenGps() && mode != LocationClientOption.LocationMode.Battery_Saving) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, fixListener, Looper.getMainLooper());
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, fixListener, Looper.getMainLooper());
        }
        if (foregroundNotification != null) {
            context.getSystemService(NotificationManager.class).notify(foregroundId, foregroundNotification);
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(fixListener);
        if (foregroundNotification != null) {
            context.getSystemService(NotificationManager.class).cancel(foregroundId);
        }
    }

    /** Locates in the foreground, showing the notification while locating. */
    public void enableLocInForeground(int id, Notification notification) {
        foregroundId = id;
        foregroundNotification = notification;
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification && foregroundNotification != null) {
            context.getSystemService(NotificationManager.class).cancel(foregroundId);
        }
        foregroundNotification = null;
    }

    private void onNoPermission() {
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocDiagnosticMessage(BDLocation.TypeCriteriaException, LOC_DIAGNOSTIC_TYPE_NEED_CHECK_LOC_PERMISSION,
                    "Location failed because there is no location permission!");
        }
        if (!started) {
            return;
        }
        if (option.scanSpan < 1000) {
            stop();
        }
        BDLocation location = new BDLocation(BDLocation.TypeCriteriaException, "no location permission");
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private void onFix(Location fix) {
        if (option.scanSpan < 1000) {
            stop();
        }
        BDLocation location = new BDLocation(fix);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
