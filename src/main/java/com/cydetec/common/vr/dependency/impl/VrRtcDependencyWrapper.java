/*
 * Passes every VrRtcDependency call on to the target returned by getTarget, and skips the call
 * silently when that target is null. The target is the InnerTrtcDependency created in the
 * constructor, so as written every call reaches it. getTarget is the one place that resolves the
 * target for all nine forwarding methods.
 */
package com.cydetec.common.vr.dependency.impl;

import com.cydetec.common.vr.webview.RtcEventCallback;
import com.cydetec.common.vr.webview.VrRtcDependency;

public class VrRtcDependencyWrapper implements VrRtcDependency {
    /**
     * Assigned once in the constructor and never reassigned in this class, so it stays non-null
     * for the object's lifetime.
     */
    private VrRtcDependency mInner;

    public VrRtcDependencyWrapper() {
        mInner = new InnerTrtcDependency();
    }

    @Override
    public void rtcOnPause() {
        if (null != getTarget()) {
            getTarget().rtcOnPause();
        }
    }

    @Override
    public void rtcOnResume() {
        if (null != getTarget()) {
            getTarget().rtcOnResume();
        }
    }

    @Override
    public void rtcOnDestory() {
        if (null != getTarget()) {
            getTarget().rtcOnDestory();
        }
    }

    @Override
    public void createRtcRoom(int sdkAppId, String userId, String roomId, String userSign, RtcEventCallback callback) {
        // Reads the target once into a local, where the other methods call getTarget twice. Both
        // forms give the same result while mInner does not change.
        VrRtcDependency inner = getTarget();
        if (null != inner) {
            inner.createRtcRoom(sdkAppId, userId, roomId, userSign, callback);
        }
    }

    @Override
    public void getMicState(RtcEventCallback callback) {
        if (null != getTarget()) {
            getTarget().getMicState(callback);
        }
    }

    @Override
    public void enableMic(boolean enable, RtcEventCallback callback) {
        if (null != getTarget()) {
            getTarget().enableMic(enable, callback);
        }
    }

    @Override
    public void quitRoom(RtcEventCallback callback) {
        if (null != getTarget()) {
            getTarget().quitRoom(callback);
        }
    }

    @Override
    public void setUserVoiceVolume(RtcEventCallback callback) {
        if (null != getTarget()) {
            getTarget().setUserVoiceVolume(callback);
        }
    }

    @Override
    public void setWeakNetWork(RtcEventCallback callback) {
        if (null != getTarget()) {
            getTarget().setWeakNetWork(callback);
        }
    }

    /**
     * Single lookup shared by every forwarding method. A null return would turn each of them into
     * a no-op.
     */
    private VrRtcDependency getTarget() {
        return mInner;
    }
}
