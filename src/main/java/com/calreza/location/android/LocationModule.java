/*
 * Exposes location to uni-app JavaScript. startLocating turns a JSON options object into a
 * LocationClientOption, then creates or reconfigures one LocationHelper that the module keeps
 * between calls. It turns the helper's BDLocation result into JSON for the success or failure
 * callbacks. stopLocating and releaseLocationHelper forward to the helper, and destroy releases
 * it. Permission and activity-result events from the host are relayed to an anonymous permission
 * helper whose context comes from mUniSDKInstance.
 */
package com.calreza.location.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calreza.common.InterfaceFactory;
import com.calreza.common.helper.PermissionHelper;
import com.calreza.location.android.helper.LocationHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class LocationModule extends UniDestroyableModule {

    private LocationHelper locationHelper;
    /**
     * Gives the permission helper the module's context, and sends its activity-dependent work
     * through the module's doWithActivity below.
     */
    private PermissionHelper.LegacyActivityPermissionHelper permissionHelper = new PermissionHelper.LegacyActivityPermissionHelper() {
        @Override
        public Context getContext() {
            return mUniSDKInstance.getContext();
        }

        @Override
        protected void doWithActivity(InterfaceFactory.Operation<Activity> doAction, Runnable runnableIfNotActivity) {
            LocationModule.this.doWithActivity(doAction, runnableIfNotActivity);
        }
    };

    public LocationModule() {
        // Runs in the constructor, so it is set before startLocating can create a LocationClient.
        LocationClient.setAgreePrivacy(true);
    }

    @UniJSMethod(uiThread = false)
    public void startLocating(String locatingPurpose, JSONObject options, UniJSCallback onStart, UniJSCallback onSuccess, UniJSCallback onFail) {
        LocationClientOption locatingOptions = new LocationClientOption();
        // Each key is applied only when present, so absent keys keep the option's own values.
        // interval becomes the scan span, which later decides whether the request gives one fix or
        // repeated fixes.
        doIfNotNull(() -> options.getString("coordType"), locatingOptions::setCoorType);
        doIfNotNull(() -> options.getBoolean("needAddress"), locatingOptions::setIsNeedAddress);
        doIfNotNull(() -> options.getInteger("interval"), locatingOptions::setScanSpan);
        // These three are read now but applied only once the helper exists, because they set
        // helper fields rather than client options.
        Integer timeout = options.getInteger("timeout");
        Integer cacheTimeout = options.getInteger("cacheTimeout");
        Boolean isHighAccuracy = options.getBoolean("isHighAccuracy");

        // The helper is created once and reused. If construction fails, the error goes to onFail
        // and locationHelper stays null, so the next call tries again.
        if (locationHelper == null) {
            try {
                locationHelper = new LocationHelper(permissionHelper, locatingOptions, isHighAccuracy != null && isHighAccuracy, true);
            } catch (Exception e) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("error", "locationHelper init error:" + e.getMessage());
                onFail.invoke(jsonObject);
                e.printStackTrace();
                return;
            }
        } else {
            // On reuse, accuracy changes only when isHighAccuracy is given, so a missing value
            // keeps the earlier choice. On first creation a missing value means false.
            locationHelper.resetLocationClientOption(locatingOptions);
            doIfNotNull(() -> isHighAccuracy, locationHelper::setAccuracy);
        }
        // These fields persist on the reused helper, so an omitted value keeps whatever an earlier
        // call set. A cacheTimeout of 0 or less turns off the cached-location shortcut.
        if (timeout != null) {
            locationHelper.timeOut = timeout;
        }
        if (cacheTimeout != null) {
            locationHelper.cacheExpiryTime = cacheTimeout;
        }

        // Example: interval 0 gives scanSpan 0, a single fix, so the JS callback is released after
        // one invoke. Interval 3000 keeps the callback alive for each periodic fix.
        InterfaceFactory.Operation<JSONObject> onLocated = locatingOptions.scanSpan < 1000 ? onSuccess::invoke : onSuccess::invokeAndKeepAlive;

        // onStart reaches JS only when the client actually starts. A cached answer, a rejected
        // overlapping request or a declined GPS dialog go straight to onFinish.
        locationHelper.startLocating(new UniLocationCallback(locatingPurpose, onLocated, onFail::invoke) {
            @Override
            public void onStart() {
                super.onStart();
                onStart.invoke(null);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void stopLocating() {
        if (locationHelper != null) {
            locationHelper.stopLocating();
        }
    }

    @UniJSMethod(uiThread = false)
    public void releaseLocationHelper() {
        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getBuildTime() {
        JSONObject response = new JSONObject();
        response.put("buildTime", BuildConfig.Build_Time);
        return response;
    }

    /**
     * Reads the value through a supplier and passes it to the setter only when it is non-null,
     * which saves a null check at each call site.
     */
    private <T> void doIfNotNull(Function<T> obtainResult, InterfaceFactory.Operation<T> onIfNotNull) {
        T result = obtainResult.apply();
        if (result != null) {
            onIfNotNull.execute(result);
        }
    }

    /**
     * The action runs only when the SDK instance's context is an Activity; otherwise the fallback
     * runnable runs.
     */
    private void doWithActivity(InterfaceFactory.Operation<Activity> doAction, Runnable runnableIfNotActivity) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            doAction.execute(activity);
        } else {
            runnableIfNotActivity.run();
        }
    }

    @Override
    public void destroy() {
        // Module teardown stops the client and drops the helper.
        releaseLocationHelper();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling so that settings-screen and permission results reach
        // the permission helper's pending callbacks.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private interface Function<T> {

        T apply();
    }

    /**
     * Turns helper results into JSON. A GPS or network fix becomes latitude, longitude, address,
     * accuracy (the radius) and time; any other result becomes an error object.
     */
    private static class UniLocationCallback implements LocationHelper.LocationCallback {

        private final String locatingPurpose;
        private final InterfaceFactory.Operation<JSONObject> onSuccess;
        private final InterfaceFactory.Operation<JSONObject> onFail;

        public UniLocationCallback(String locatingPurpose, InterfaceFactory.Operation<JSONObject> onSuccess, InterfaceFactory.Operation<JSONObject> onFail) {
            this.locatingPurpose = locatingPurpose;
            this.onSuccess = onSuccess;
            this.onFail = onFail;
        }

        @Override
        public String getLocatingPurpose() {
            return locatingPurpose;
        }

        @Override
        public void onFinish(BDLocation bdLocation) {
            // A null location is how the helper signals a declined dialog, GPS still off, a denied
            // permission, or a timeout. The message then ends in "null".
            if (bdLocation == null) {
                onFail(null);
            } else {
                int errorCode = bdLocation.getLocType();
                if (errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeNetWorkLocation) {// 61: gps定位，161：网络定位
                    JSONObject locateResult = new JSONObject();
                    locateResult.put("latitude", bdLocation.getLatitude());
                    locateResult.put("longitude", bdLocation.getLongitude());
                    locateResult.put("address", bdLocation.getAddress());
                    locateResult.put("accuracy", bdLocation.getRadius());
                    locateResult.put("time", bdLocation.getTime());
                    onSuccess.execute(locateResult);
                } else {
                    // For other location types, the library's description of that type is appended
                    // to the error prefix.
                    onFail(bdLocation.getLocTypeDescription());
                }
            }
        }

        /**
         * Every failure reaches JS as one object whose single key, error, holds a prefixed string.
         */
        private void onFail(String errorInfo) {
            JSONObject obj = new JSONObject();
            obj.put("error", "定位失败:" + errorInfo);
            onFail.execute(obj);
        }
    }
}
