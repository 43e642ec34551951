/*
 * Lets code ask its host to request runtime permissions or start an activity for a result, with
 * outcomes delivered through AndroidX activity-result callbacks, and exposes the host's Context.
 */
package com.calreza.common.base;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

public interface ContextBridge {
    void requestPermissions(String[] permissions, ActivityResultCallback<Map<String, Boolean>> activityResultCallback);
    void starActivityForResult(Intent intent, ActivityResultCallback<ActivityResult> activityResultCallback);
    Context getContext();
}
