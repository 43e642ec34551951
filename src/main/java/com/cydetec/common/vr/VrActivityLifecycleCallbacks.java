/*
 * Sets VrBase's in-VR flag from each resumed activity: true for a VrWebviewActivity, false for any
 * other. The flag therefore follows whichever activity resumed last, and the other callbacks do
 * nothing.
 */
package com.cydetec.common.vr;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.webview.VrWebviewActivity;

/**
 * Tells VrBase whether the activity in front is a VR page.
 */
public class VrActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        // Pausing or destroying a VR page does not clear the flag; only the next resume changes
        // it.
        VrBase.setInVrDk(activity instanceof VrWebviewActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
