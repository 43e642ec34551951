package com.cydetec.common.vr.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cydetec.common.vr.view.NativeVRView;

/**
 * The native panorama preview shown in a container while the VR page loads. Only what opening the
 * VR page needs: no preview is found to show (checkShowNativeVr answers false, showNativeVr adds
 * nothing); choosing and building the preview belongs to the panorama work.
 */
public class VrNativeViewUtils {

    public static boolean checkShowNativeVr(Context context, String url, Integer pano) {
        return false;
    }

    public static void showNativeVr(Context context, Activity activity, ViewGroup container, NativeVRView.VRViewListener listener) {
    }

    /**
     * The container's first NativeVRView, or null.
     */
    public static NativeVRView getNativeVRView(ViewGroup container) {
        if (container == null) {
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof NativeVRView) {
                return (NativeVRView) child;
            }
        }
        return null;
    }

    public static void enableTouchMove(ViewGroup container, boolean enable) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.enableTouchMove(enable);
        }
    }

    public static void stopAutoRotation(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.stopAutoMove();
        }
    }

    public static void doAnimRotation(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.doAutoMove(0);
        }
    }

    public static void destoryView(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            container.removeView(view);
        }
    }

    public static void onPause(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.onPause();
        }
    }

    public static void onResume(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.onResume();
        }
    }
}
