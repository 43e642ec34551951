/*
 * Shows one fixed-size content view in a rounded CardView added straight to the WindowManager as a
 * non-focusable overlay. Callers chain from, contentView and show; contentView must come first
 * because show uses the stored width. onInterceptTouchEvent takes over a gesture once the finger
 * moves more than 4 px between events, and onTouchEvent then drags the window. On release, adsorb
 * animates the screenX property so the window rests against the left or right side. Positions are
 * held within half the screen minus half the content on each axis.
 */
package com.cydetec.common.vr.floatview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.calroto.vr.R;

class FloatWindow extends CardView {

    private static final String TAG = "FloatWindow";
    WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Screen size in pixels, refreshed at show and on each ACTION_DOWN so a rotation between
     * gestures is picked up.
     */
    private int screenW;
    private int screenH;
    private int screenX;
    private View mContentView;


    private FloatWindow(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        setRadius(getContext().getResources().getDimension(R.dimen.vr_small_window_radius));
    }


    public static FloatWindow from(Context context) {
        return new FloatWindow(context);
    }

    /**
     * Width and height are kept for placement and clamping; the window itself uses WRAP_CONTENT,
     * so its size comes from this view.
     */
    public FloatWindow contentView(View contentView, int width, int height) {
        this.mContentView = contentView;
        this.mHeight = height;
        this.mWidth = width;
        addView(contentView, width, height);
        return this;
    }

    private int mHeight;
    private int mWidth;

    /**
     * FLAG_NOT_FOCUSABLE lets key input reach the app behind. The first x is the largest the drag
     * clamp allows; for example, a screen 1080 wide and content 360 wide give 540 - 180 = 360. y
     * stays 0.
     */
    public FloatWindow show() {
        updateScreenWH(mWindowManager);
        mWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.format = PixelFormat.TRANSPARENT;
        mWindowParams.x = screenW / 2 - mWidth / 2;
        mWindowManager.addView(this, mWindowParams);
        return this;
    }


    public void dismiss() {
        mWindowManager.removeView(this);
    }

    private void updateScreenWH(WindowManager wm) {
        screenW = wm.getDefaultDisplay().getWidth();
        screenH = wm.getDefaultDisplay().getHeight();
    }

    float dx1, dy1;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx1 = ev.getRawX();
                dy1 = ev.getRawY();
                dx = ev.getRawX();
                dy = ev.getRawY();
                updateScreenWH(mWindowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                dx1 = ev.getRawX() - dx1;
                dy1 = ev.getRawY() - dy1;
                if (Math.abs(dx1) > 4 || Math.abs(dy1) > 4) {
                    dx1 = ev.getRawX();
                    dy1 = ev.getRawY();
                    return true;
                }
                dx1 = ev.getRawX();
                dy1 = ev.getRawY();
                break;
        }
        return false;
    }

    float dx, dy;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = ev.getRawX();
                dy = ev.getRawY();
                updateScreenWH(mWindowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of 3 px or less on both axes leaves the window in place, but the
                // reference point is still updated below.
                dx = ev.getRawX() - dx;
                dy = ev.getRawY() - dy;

                if (Math.abs(dx) > 3 || Math.abs(dy) > 3) {

                    float x = mWindowParams.x + dx;
                    float y = mWindowParams.y + dy;

                    // Each axis is clamped on its own: a step past the x bound is dropped while y
                    // may still move. With 1080 and 360 the x bound is 360.
                    if (Math.abs(x) <= screenW / 2 - mWidth / 2) {
                        mWindowParams.x = (int) x;
                    }
                    if (Math.abs(y) <= screenH / 2 - mHeight / 2) {
                        mWindowParams.y = (int) y;
                    }

                    mWindowManager.updateViewLayout(FloatWindow.this, mWindowParams);
                }
                dx = ev.getRawX();
                dy = ev.getRawY();
                break;
            // Every release snaps, even a tap with no movement.
            case MotionEvent.ACTION_UP:
                adsorb();
                break;
        }
        return super.onTouchEvent(ev);
    }

    // Snaps the window to the nearest horizontal screen edge.
    private void adsorb() {
        // The target is the bound on whichever side x lies; for example, -50 goes to -360 and 0
        // goes to +360. ObjectAnimator finds getScreenX and setScreenX by the name "screenX", so
        // renaming them breaks the snap.
        ObjectAnimator object = ObjectAnimator.ofInt(this, "screenX",
                mWindowParams.x < 0 ? -(screenW / 2 - mWidth / 2) : screenW / 2 - mWidth / 2
        );
        object.setInterpolator(new AccelerateDecelerateInterpolator());
        // The first snap after creation lasts 600 ms, and later ones 200 ms.
        object.setDuration(firstAdsorb ? 600 : 200);
        object.start();
        firstAdsorb = false;
    }

    private boolean firstAdsorb = true;

    public int getScreenX() {
        screenX = mWindowParams.x;
        return screenX;
    }

    /**
     * Updates are skipped once detached, for example when the window is dismissed mid-animation;
     * errors from the window manager are printed and dropped.
     */
    public void setScreenX(int x) {
        try {
            if (isAttachedToWindow()) {
                screenX = x;
                mWindowParams.x = screenX;
                mWindowManager.updateViewLayout(FloatWindow.this, mWindowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
