/*
 * Shows a cube-map panorama through SkyBoxRenderer on an OpenGL ES 2 surface, and turns finger
 * drags, pinches, flings, gyroscope offsets and a timed auto-rotation into yaw and pitch values. A
 * Builder collects the faces, field of view, position, quaternion and latitude/longitude;
 * setProperty copies them into the view, and refreshView creates the renderer once and pushes the
 * values to it. mDeltaX (yaw) and mDeltaY (pitch, clamped to ±45) are shared by every input path
 * and mirrored to the renderer and an optional DirectionCircle. The view registers with
 * PanoramaManager when refreshed or attached, and on detach it unregisters, destroys the renderer
 * and stops auto-move.
 */
package com.cydetec.common.vr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.cydetec.common.vr.panorama.DirectionCircle;
import com.cydetec.common.vr.panorama.PanoramaManager;
import com.cydetec.common.vr.view.skybox.SkyBoxRenderer;

import java.util.List;

public class NativeVRView extends GLSurfaceView {

    /**
     * Values of mMode: ACTION_DOWN sets DRAG and ACTION_POINTER_DOWN sets SCALE, which picks how
     * ACTION_MOVE is handled.
     */
    private static final int DRAG = 1;
    private static final int SCALE = 2;
    /**
     * Defaults only until refreshView replaces them with 360 / screen size / 5; on a 1080 px wide
     * screen that is about 0.0667 per pixel, so a full-width drag at fov scale 1 adds 72 to yaw.
     */
    private float mHorSensitivity = 0.03f;
    private float mVerSensitivity = 0.03f;
    /**
     * Multiplies gyroMove offsets, so an x offset of 0.1 adds 3 to mDeltaX.
     */
    private float mHorGyroSensitivity = 30.0f;
    private float mVerGyroSensitivity = 30.0f;
    private float mPreviousX;
    private float mPreviousY;

    private static final int OPENGLES_VERSION = 2;
    /**
     * Accumulated yaw; it is never wrapped, which is why resetVisual snaps to the nearest multiple
     * of 360 rather than to 0.
     */
    public float mDeltaX;
    public float mDeltaY;
    private SkyBoxRenderer mRenderer;
    /**
     * Step count of the latest auto-move step; isAutoMoving and onResume read it to continue from
     * where the rotation stopped.
     */
    private int mTimes;
    /**
     * Set by every touch event, which makes the next pending auto-move step return without
     * reposting.
     */
    private boolean mIsInterrupted = false;

    private Runnable mMoveRunnable;
    private int mMode;
    private float mLengthOld;
    private boolean mTouchEnable = true;
    /**
     * Overwritten by setProperty with the builder's value, which is 0 when Builder.mFov(int) is
     * not called.
     */
    private int mFov = 80;
    private final static float MOVE_STEP = 0.0f;
    private String mUpCubeMap;
    private String mBackCubeMap;
    private String mDownCubeMap;
    private String mFrontCubeMap;
    private String mLeftCubeMap;
    private String mRightCubeMap;
    private List<Double> mPosition;
    private double mQuaternionX;
    private double mQuaternionY;
    private double mQuaternionZ;
    private double mQuaternionW;
    private float mLatitude;
    private float mLongitude;
    private DirectionCircle directionCircle;

    /**
     * Every field starts at the Java default (null, 0 or 0.0) unless its setter is called, and
     * both build variants pass these values on unchanged.
     */
    public static final class Builder {

        private String mUpCubeMap;
        private String mBackCubeMap;
        private String mDownCubeMap;
        private String mFrontCubeMap;
        private String mLeftCubeMap;
        private String mRightCubeMap;
        private int mFov;
        private List<Double> mPosition;
        private double mQuaternionX;
        private double mQuaternionY;
        private double mQuaternionZ;
        private double mQuaternionW;
        private VRViewListener mVRViewListener;
        private float mLatitude;
        private float mLongitude;
        private DirectionCircle directionCircle;

        public Builder() {
        }

        public Builder mLeftCubeMap(String val) {
            mLeftCubeMap = val;
            return this;
        }

        public Builder mVRViewListener(VRViewListener val) {
            mVRViewListener = val;
            return this;
        }

        public Builder mRightCubeMap(String val) {
            mRightCubeMap = val;
            return this;
        }

        public Builder mUpCubeMap(String val) {
            mUpCubeMap = val;
            return this;
        }

        public Builder mDownCubeMap(String val) {
            mDownCubeMap = val;
            return this;
        }

        public Builder mBackCubeMap(String val) {
            mBackCubeMap = val;
            return this;
        }

        public Builder mFrontCubeMap(String val) {
            mFrontCubeMap = val;
            return this;
        }

        public Builder mFov(int val) {
            mFov = val;
            return this;
        }

        public Builder mPosition(List<Double> val) {
            mPosition = val;
            return this;
        }

        public Builder mQuaternionX(double val) {
            mQuaternionX = val;
            return this;
        }

        public Builder mQuaternionY(double val) {
            mQuaternionY = val;
            return this;
        }

        public Builder mQuaternionZ(double val) {
            mQuaternionZ = val;
            return this;
        }

        public Builder mQuaternionW(double val) {
            mQuaternionW = val;
            return this;
        }

        public Builder mLatitude(float val) {
            mLatitude = val;
            return this;
        }

        public Builder mLongitude(float val) {
            mLongitude = val;
            return this;
        }

        public Builder mDirection(DirectionCircle val) {
            directionCircle = val;
            return this;
        }

        /**
         * Builds a new view; the listener is only handed to the renderer, not stored in the view.
         */
        public NativeVRView build(Context context) {
            NativeVRView nativeVRView = new NativeVRView(context);
            nativeVRView.setProperty(this);
            nativeVRView.refreshView(mVRViewListener);
            return nativeVRView;
        }

        /**
         * On a view that already has a renderer, this only resends the values; the renderer and
         * surface settings from the first call are kept.
         */
        public void build(NativeVRView nativeVRView) {
            nativeVRView.setProperty(this);
            nativeVRView.refreshView(mVRViewListener);
        }

    }

    public NativeVRView(Context context) {
        super(context);
    }

    public NativeVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The null check makes the GL setup run once, because GLSurfaceView accepts setRenderer only
     * once and needs setEGLContextClientVersion before it; later calls only push the current field
     * values.
     */
    private void refreshView(VRViewListener listener) {
        if (mRenderer == null) {
            setEGLContextClientVersion(OPENGLES_VERSION);
            mHorSensitivity = 360.0f / getResources().getDisplayMetrics().widthPixels / 5f;
            mVerSensitivity = 360.0f / getResources().getDisplayMetrics().heightPixels / 5f;
            mRenderer = new SkyBoxRenderer(getContext());
            mRenderer.setOnViewListener(listener);
            setRenderer(mRenderer);
            setRenderMode(RENDERMODE_CONTINUOUSLY);
            setPreserveEGLContextOnPause(false);
            // A transparent surface format lets whatever is behind the view show through pixels
            // the renderer leaves transparent.
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            mTouchEnable = true;
        }
        mRenderer.setCubeMap(mRightCubeMap, mLeftCubeMap,
                mDownCubeMap, mUpCubeMap,
                mBackCubeMap, mFrontCubeMap);
        mRenderer.initFov(mFov);
        mRenderer.initPosition(mPosition);
        mRenderer.initQuaternion(mQuaternionX, mQuaternionY, mQuaternionZ, mQuaternionW);
        mRenderer.initLatitude(mLatitude);
        mRenderer.initLongitude(mLongitude);
        PanoramaManager panoramaManager = PanoramaManager.getInstance();
        if (panoramaManager != null) {
            panoramaManager.addView(this);
        }
    }

    /**
     * mPosition is assigned by reference, so later changes to the caller's list are seen by this
     * view.
     */
    private void setProperty(Builder builder) {
        mLeftCubeMap = builder.mLeftCubeMap;
        mRightCubeMap = builder.mRightCubeMap;
        mUpCubeMap = builder.mUpCubeMap;
        mDownCubeMap = builder.mDownCubeMap;
        mBackCubeMap = builder.mBackCubeMap;
        mFrontCubeMap = builder.mFrontCubeMap;
        mFov = builder.mFov;
        mPosition = builder.mPosition;
        mQuaternionX = builder.mQuaternionX;
        mQuaternionY = builder.mQuaternionY;
        mQuaternionZ = builder.mQuaternionZ;
        mQuaternionW = builder.mQuaternionW;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        directionCircle = builder.directionCircle;
    }

    /**
     * Animates yaw to the nearest multiple of 360 and pitch to 0, both over one second in
     * parallel; for example, 400 gives round(1.11) * 360 = 360 and 560 gives round(1.56) * 360 =
     * 720.
     */
    public void resetVisual() {
        ValueAnimator resetAnimatorX = ValueAnimator.ofFloat(mDeltaX, Math.round(mDeltaX / 360) * 360);
        resetAnimatorX.setDuration(1000);
        resetAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                Log.d("qijian", "curValue:" + value);
                mDeltaX = value;
                mRenderer.setDeltaX(mDeltaX);
            }
        });
        resetAnimatorX.start();
        ValueAnimator resetAnimatorY = ValueAnimator.ofFloat(mDeltaY, 0);
        resetAnimatorY.setDuration(1000);
        resetAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mDeltaY = value;
                mRenderer.setDeltaY(mDeltaY);
            }
        });
        resetAnimatorY.start();
    }

    /**
     * Skipped while a finger move is in progress (fingerTouch), so the gyroscope does not fight a
     * drag; the fling animation also drives yaw through here, and the direction circle is
     * refreshed even when nothing moved.
     */
    public void gyroMove(float xOffset, float yOffset) {
        if (mRenderer != null && !fingerTouch) {
            mDeltaX += xOffset * mHorGyroSensitivity;
            mDeltaY -= yOffset * mVerGyroSensitivity;
            if (mDeltaY > 45) {
                mDeltaY = 45;
            }
            if (mDeltaY < -45) {
                mDeltaY = -45;
            }
            mRenderer.setDeltaX(mDeltaX);
            mRenderer.setDeltaY(mDeltaY);
        }
        updateDirectionCircle();
    }

    /**
     * Gives the circle the raw, unwrapped yaw and the renderer's current effective fov, then asks
     * it to redraw.
     */
    private void updateDirectionCircle() {
        if (directionCircle != null) {
            directionCircle.setDirection(mDeltaX);
            directionCircle.setFov(mRenderer.getTrueFov());
            directionCircle.invalidate();
        }
    }

    /**
     * True only while the latest touch event was ACTION_MOVE, and reset by any other action, so
     * gyroMove resumes once the finger lifts.
     */
    boolean fingerTouch = false;

    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            FlingAnimation fling = new FlingAnimation(NativeVRView.this, new FloatPropertyCompat<NativeVRView>("translationX") {
                float lastValue = 0f;

                @Override
                public void setValue(NativeVRView object, float value) {
                    if (lastValue == 0f) {
                        lastValue = value;
                        return;
                    }
                    float distance = value - lastValue;
                    float speed = distance / 1000f / mRenderer.getTrueFovScale();
                    gyroMove(speed, 0f);
                    lastValue = value;
                }

                @Override
                public float getValue(NativeVRView object) {
                    return 0f;
                }
            });
            fling.setStartVelocity(velocityX);//初始化速度
            // The fling stops once its travelled distance reaches ±2000, which caps the total yaw
            // a single fling can add.
            fling.setMinValue(-2000);
            fling.setMaxValue(2000);
            fling.setFriction(2);//摩擦
            fling.start();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    });

    /**
     * When touch is disabled the event is consumed and ignored; otherwise any event, even a tap,
     * sets mIsInterrupted and halts auto-move.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        if (!mTouchEnable) {
            return true;
        }
        gestureDetector.onTouchEvent(e);
        mIsInterrupted = true;
        float currentX = e.getX();
        float currentY = e.getY();
        // ANDing the raw action with its masked form equals the masked action, so pointer-index
        // bits are dropped and ACTION_POINTER_DOWN matches for any finger.
        switch (e.getAction() & e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:// 主点按下
                mMode = DRAG;
                mPreviousX = currentX;
                mPreviousY = currentY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 副点按下
                mMode = SCALE;
                // Starting finger spread for the pinch; each later move compares against the
                // previous move's spread, not this starting one.
                mLengthOld = pointerDistance(e);
                break;
            case MotionEvent.ACTION_MOVE:// 移动
                if (mMode == DRAG) {
                    autoMoveAction(currentX, currentY, 0, 0);
                } else {
                    float lengthNew = pointerDistance(e);
                    // Spread going from 200 to 220 px gives 1.1, and the expression passes 1.1 to
                    // setFovScale; ratio > 0 skips moves where pointerDistance returned 0, and
                    // mMode stays SCALE until the next ACTION_DOWN.
                    float ratio = lengthNew / mLengthOld;
                    if (ratio > 0) {
                        mRenderer.setFovScale((ratio - 1) / 1 + 1);
                        updateDirectionCircle();
                        mLengthOld = lengthNew;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mRenderer != null) {
                    mRenderer.onTouchUp();
                }
                break;
        }
        // Decided after the switch, so gyroMove is blocked only between a move and the next
        // non-move event.
        if ((e.getAction() & e.getActionMasked()) == MotionEvent.ACTION_MOVE) {
            fingerTouch = true;
        } else {
            fingerTouch = false;
        }
        return true;
    }

    /**
     * Last position, used by dispatchTouchEvent to compare vertical and horizontal movement
     * between events.
     */
    float dx = 0;
    float dy = 0;
    boolean inOperate = false;
    boolean inScroll = false;

    /**
     * Starts each gesture by blocking the parent from intercepting; a mostly vertical move hands
     * the gesture back to the parent unless a horizontal move already claimed it, and a horizontal
     * move keeps it here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = event.getX();
                dy = event.getY();
                inScroll = false;
                inOperate = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float tx = event.getX();
                float ty = event.getY();
                if (Math.abs(dy - ty) >= Math.abs(dx - tx)) {
                    if (!inOperate) {
                        inScroll = true;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    inOperate = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dx = tx;
                dy = ty;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Divides the finger travel by the fov scale so a zoomed-in view turns more slowly, and flips
     * y so dragging down raises pitch; previous coordinates are updated only when the move passes
     * the thresholds, which are 0 for drags and -1 for auto-move so any step passes.
     */
    private void autoMoveAction(float currentX, float currentY, float compareX, float compareY) {
        if (mRenderer == null) {
            return;
        }
        float offsetX = (currentX - mPreviousX) / mRenderer.getTrueFovScale();
        float offsetY = (mPreviousY - currentY) / mRenderer.getTrueFovScale();
        if (Math.abs(offsetX) > compareX || Math.abs(offsetY) > compareY) {
            mDeltaX += offsetX * mHorSensitivity;
            mDeltaY += offsetY * mVerSensitivity;
            // Limit angle range.
            if (mDeltaY > 45) {
                mDeltaY = 45;
            }
            if (mDeltaY < -45) {
                mDeltaY = -45;
            }
            mRenderer.setDeltaX(mDeltaX);
            mRenderer.setDeltaY(mDeltaY);
            requestRender();
            mPreviousX = currentX;
            mPreviousY = currentY;
            updateDirectionCircle();
        }
    }

    /**
     * Each step posts itself again until a touch sets mIsInterrupted or stopAutoMove removes the
     * pending runnable. A new start (times 0) clears the interrupt flag.
     */
    public void doAutoMove(int times) {
        if (times == 0) {
            mIsInterrupted = false;
        }
        // Replaced every step, so mMoveRunnable always refers to the one pending step that
        // stopAutoMove must remove.
        mMoveRunnable = new Runnable() {
            @Override
            public void run() {
                if (mIsInterrupted) {
                    return;
                }
                mTimes = times + 1;
                // After the first step both previous coordinates equal the last step's, so each
                // step is a 2 px horizontal drag: yaw grows by 2 / fov scale * mHorSensitivity and
                // pitch is unchanged.
                float currentX = mTimes * 2.0f;
                autoMoveAction(currentX, 0, -1, -1);
                doAutoMove(mTimes);
            }
        };
        // The steps are 15 ms apart, queued on the UI thread without blocking it.
        postDelayed(mMoveRunnable, 15);
    }

    // 计算两根手指之间的距离
    private float pointerDistance(MotionEvent event) {
        // With one pointer the distance is 0, which the pinch code filters out through its ratio >
        // 0 check.
        if (event.getPointerCount() < 2) {
            return 0.0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Plain Euclidean distance; fingers 3 px apart in x and 4 px apart in y give 5.
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * Returns null until refreshView has created the renderer.
     */
    public String getRouteBackBeanStr() {
        if (mRenderer != null) {
            return mRenderer.getRouteBackBeanStr();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PanoramaManager panoramaManager = PanoramaManager.getInstance();
        if (panoramaManager != null) {
            panoramaManager.addView(this);
        }
    }

    /**
     * Stops auto-move last, so a step already queued is removed even though the renderer has been
     * destroyed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PanoramaManager panoramaManager = PanoramaManager.getInstance();
        if (panoramaManager != null) {
            panoramaManager.removeView(this);
        }
        if (mRenderer != null) {
            mRenderer.destroyView();
        }
        stopAutoMove();
    }

    /**
     * Leaves mIsInterrupted and mTimes untouched, so isAutoMoving stays true and onResume can
     * restart the rotation.
     */
    public void stopAutoMove() {
        if (mMoveRunnable != null) {
            removeCallbacks(mMoveRunnable);
            mMoveRunnable = null;
        }
    }

    @Override
    public void onPause() {
        // Posted so the check and removal run on the UI thread, the same thread that posts and
        // runs the auto-move steps.
        post(new Runnable() {

            @Override
            public void run() {
                // Runs on the main thread, where the auto-move steps are posted.
                if (isAutoMoving()) {
                    stopAutoMove();
                }
            }
        });
        super.onPause();
    }

    /**
     * True only when auto-move has taken at least one step since the last touch interrupt.
     */
    private boolean isAutoMoving() {
        return !mIsInterrupted && mTimes > 0;
    }

    @Override
    public void onResume() {
        // Restarts with the saved step count instead of 0, so the interrupt flag is not cleared
        // and a rotation a touch had stopped stays stopped.
        post(new Runnable() {

            @Override
            public void run() {
                if (isAutoMoving()) {
                    doAutoMove(mTimes);
                }
            }
        });
        super.onResume();
    }

    /**
     * Whether intercept touch event.
     */
    public void enableTouchMove(boolean enable) {
        mTouchEnable = enable;
    }

    /**
     * Handed to SkyBoxRenderer in refreshView; this class never calls these methods itself.
     */
    public interface VRViewListener {

        void onRotate(String bean);

        void onLoadFinished();

        void onLoadTextureFail();
    }

}
