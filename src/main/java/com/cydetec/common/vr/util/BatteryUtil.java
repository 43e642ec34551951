/*
 * Reads the battery charge through BatteryManager, taking the app context from VrBase, or from
 * VrBaseInProcess when VrBase holds none.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.os.BatteryManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;

public class BatteryUtil {

    /**
     * The battery's charge in percent; 0 when unknown.
     */
    public static int batteryLevel() {
        Context context = VrBase.getApplicationContext();
        // With neither context present, no manager is looked up and the level falls back to 0.
        if (context == null) {
            context = VrBaseInProcess.getApplicationContext();
        }
        BatteryManager manager = context == null ? null : (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager == null ? 0 : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
