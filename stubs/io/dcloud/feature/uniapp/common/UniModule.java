/*
 * Stand-in for the uni-app host SDK (io.dcloud, not served by any registry): the base of a native
 * module. The host sets mUniSDKInstance and forwards the page Activity's events to these hooks.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public abstract class UniModule {
    public AbsSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResume() {
    }
}
