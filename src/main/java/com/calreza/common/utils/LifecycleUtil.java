/*
 * Attaches a lifecycle observer that fires a callback when one chosen event arrives, and returns a
 * Runnable that detaches it. The Runnable reaches the lifecycle and the observer only through weak
 * references. The typed variant also holds its target object weakly and calls back only while that
 * object is still reachable.
 */
package com.calreza.common.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calreza.common.InterfaceFactory.Callback;
import com.calreza.common.InterfaceFactory.SimpleCallback;

import java.lang.ref.WeakReference;

public class LifecycleUtil {
    public static Runnable addObserver(LifecycleOwner source, Event event, SimpleCallback callback) {
        // The observer is not removed after firing, so it reacts to every later occurrence of the
        // same event until the returned Runnable runs.
        LifecycleEventObserver observer = (owner, e) -> {
            if (e == event) callback.onCallback();
        };
        Lifecycle lifecycle = source.getLifecycle();
        lifecycle.addObserver(observer);
        WeakReference<Lifecycle> lf = new WeakReference<>(lifecycle);
        WeakReference<LifecycleEventObserver> lo = new WeakReference<>(observer);
        return () -> {
            // If the lifecycle has already been collected, there is nothing to detach and removal
            // is skipped.
            if (lf.get() != null) lf.get().removeObserver(lo.get());
        };
    }
    public static <T> Runnable addObserver(LifecycleOwner source, T c, Event event, Callback<T> callback) {
        WeakReference<T> mc = new WeakReference<>(c);
        return addObserver(source, event, () -> {
            if (mc.get() != null) callback.onCallback(mc.get());
        });
    }
    /**
     * Shorthand for an ON_DESTROY observer, and the returned Runnable can detach it earlier.
     */
    public static <T> Runnable addDestroyObserver(LifecycleOwner source, T c, Callback<T> callback) {
        return addObserver(source, c, Event.ON_DESTROY, callback);
    }
}
