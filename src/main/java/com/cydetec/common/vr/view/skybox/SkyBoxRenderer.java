package com.cydetec.common.vr.view.skybox;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cydetec.common.vr.view.NativeVRView;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of the native panorama preview. Only what opening the VR page needs: it keeps the
 * view's pose and draws nothing; the cube-map drawing belongs to the panorama work.
 */
public class SkyBoxRenderer implements GLSurfaceView.Renderer {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 3f;

    private NativeVRView.VRViewListener mListener;
    private int mFov = 80;
    private volatile float mFovScale = 1f;
    private volatile float mDeltaX;
    private volatile float mDeltaY;

    public SkyBoxRenderer(Context context) {
    }

    public void setOnViewListener(NativeVRView.VRViewListener listener) {
        mListener = listener;
    }

    public void setCubeMap(String right, String left, String down, String up, String back, String front) {
    }

    public void initFov(int fov) {
        mFov = fov;
    }

    public void initPosition(List<Double> position) {
    }

    public void initQuaternion(double x, double y, double z, double w) {
    }

    public void initLatitude(float latitude) {
    }

    public void intiLongitude(float longitude) {
    }

    public void setDeltaX(float yaw) {
        mDeltaX = yaw;
    }

    public void setDeltaY(float pitch) {
        mDeltaY = pitch;
    }

    public float getTrueFov() {
        return mFov / mFovScale;
    }

    public float getTrueFovScale() {
        return mFovScale;
    }

    public void setFovScale(float ratio) {
        mFovScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mFovScale * ratio));
    }

    public void onTouchUp() {
    }

    public String getRouteBackBeanStr() {
        return "";
    }

    public void destoryView() {
        mListener = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
