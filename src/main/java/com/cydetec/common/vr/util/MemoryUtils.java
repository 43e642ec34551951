package com.cydetec.common.vr.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory figures from ActivityManager.MemoryInfo, in GB.
 */
public class MemoryUtils {
    private static final float GB = 1024f * 1024f * 1024f;

    /**
     * Total memory in GB; 0 when unknown.
     */
    public static float getSystemTotalMemorySizeGb(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return info == null ? 0 : info.totalMem / GB;
    }

    /**
     * Total memory in GB, as text with two decimals.
     */
    public static String getSystemTotalMemorySize(Context context) {
        return format(getSystemTotalMemorySizeGb(context));
    }

    /**
     * Available memory in GB, as text with two decimals.
     */
    public static String getSystemAvailableMemorySize(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return format(info == null ? 0 : info.availMem / GB);
    }

    /**
     * The heap this process has left, in MB, as text.
     */
    public static String getMemoryLeft() {
        Runtime runtime = Runtime.getRuntime();
        return format((runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / (1024f * 1024f));
    }

    /**
     * The heap this process uses, in MB.
     */
    public static double getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / (1024d * 1024d);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }

    private static String format(float value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }
}
