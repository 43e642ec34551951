/*
 * Shows a bottom-anchored share dialog whose grid is built from a ShareModel. onCreate sets the
 * portrait layout, and every setContentView triggers onContentChanged, which rebuilds the grid's
 * adapter and spacing. After each changed layout, the grid reports whether its container is wider
 * than tall, which can swap in the landscape layout and run the same path again. In landscape,
 * dismissal fades the content out before the dialog actually closes. The dialog also closes itself
 * when the VR activity lifecycle reports a stop.
 */
package com.calroto.android.vrsdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cydetec.common.vr.base.VrActivityForResultLifeCycleObserver;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.log.VrLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.calroto.vr.R;

import java.util.Objects;

class SharePopwindow extends Dialog implements VrActivityForResultLifeCycleObserver {
    private final static String TAG = SharePopwindow.class.toString();
    /**
     * A value of 0 means no layout has been set yet, so the first setContentViewSelf call always
     * inflates a layout.
     */
    private int mCurrentDir = 0;
    private ShareRecyclerView mRvShare;
    private final int DIR_LAND = 1;
    private final int DIR_PORT = 2;

    private RsVrShareListener shareListener;
    /**
     * This must be set before show(), because onCreate leads to onContentChanged, which builds the
     * adapter from it. A null model yields an empty grid.
     */
    private ShareModel shareModel = null;

    public SharePopwindow(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 必须要在调用show()前设置分享数据
     */
    public void setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSelf(DIR_PORT);
    }

    private void setContentViewSelf(int direction) {
        // Without this guard, every layout pass would call setContentView again and re-trigger
        // onContentChanged and another layout.
        if (mCurrentDir != direction) {
            mCurrentDir = direction;
            if (direction == DIR_LAND) {
                setContentView(R.layout.cl_popwindow_share_land);
            } else {
                setContentView(R.layout.cl_popwindow_share_port);
            }

            // The cancel listener is attached again after each inflation because the layout's
            // views are new.
            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    void initRecyclerView(boolean hasTitle) {
        mRvShare = findViewById(R.id.rv_share);
        ShareRecycleAdapter adapter = new ShareRecycleAdapter(getContext(), shareModel);
        // 设置每行显示的个数
        int spanSize = 5;
        if (hasTitle) {
            spanSize = spanSize + 1;
        }

        // 设置每屏显示spanSize项中间间隔
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanSize);
        mRvShare.setLayoutManager(layoutManager);
        Rect itemPadding = new Rect();
        itemPadding.left = 10;
        itemPadding.right = 10;
        itemPadding.top = 12;
        itemPadding.bottom = 12;

        // The old spacing is removed so that rebuilding after a layout swap does not stack
        // spacings; only one is expected at a time.
        if (mRvShare.getItemDecorationCount() == 1) {
            mRvShare.removeItemDecorationAt(0);
        }
        mRvShare.addItemDecoration(new ShareItemDecoration(itemPadding, spanSize), 0);
        mRvShare.setAdapter(adapter);
        // This callback runs on layout changes; setContentViewSelf ignores it when the direction
        // is already current.
        mRvShare.setOnLayoutListener(isLand -> {
            setContentViewSelf(isLand ? DIR_LAND : DIR_PORT);
        });
        // The listener is copied when the grid is built, so setShareListener takes effect only for
        // grids built afterwards.
        adapter.setShareListener(shareListener);
        // Every handled item click, whether share or copy, closes the dialog.
        adapter.setClickListener(v -> {
            dismiss();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        VrLog.d(TAG + "=====>onStart=====");
    }

    @Override
    public void show() {
        VrLog.d(TAG + "=====>show=====");
        // The window is configured before super.show(): no decor padding, full width and height,
        // and gravity at the bottom.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        super.show();
    }

    @Override
    public void dismiss() {
        // Any exit slide on the grid starts at the same moment the fade begins.
        if (mRvShare != null) {
            mRvShare.onExitAnim();
        }
        ViewGroup decorView = (ViewGroup) Objects.requireNonNull(getWindow()).getDecorView();

        // In landscape with a single content child, the dialog fades out for 500 ms before
        // closing; in any other case it closes at once.
        if (VrBase.isLandOrientation() && decorView.getChildCount() == 1) {
            View contentView = decorView.getChildAt(0);
            if (contentView != null) {
                startExitAnimation(contentView, new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // SharePopwindow.super bypasses this override, so the fade is not started
                        // again.
                        SharePopwindow.super.dismiss();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        } else {
            super.dismiss();
        }
    }

    private void startExitAnimation(View contentView, Runnable endRunnable) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alpha);
        // setFillAfter keeps the content transparent after the fade, until the real dismissal
        // runs.
        animationSet.setFillAfter(true);
        animationSet.setDuration(500);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (contentView != null) {
                    // Posting runs the dismissal after the animation callback returns, not inside
                    // it.
                    contentView.post(endRunnable);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animationSet);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // This runs after every setContentView; whether the title view is present decides the
        // column count.
        initRecyclerView(findViewById(R.id.rv_share_title) != null);
        VrLog.d(TAG + "==>onContentChanged");
    }

    public void setShareListener(RsVrShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onVrActivityForResultCreate() {

    }

    @Override
    public void onVrActivityForResultStart() {

    }

    @Override
    public void onVrActivityForResultResume() {

    }

    @Override
    public void onVrActivityForResultPause() {

    }

    private boolean isPaused = false;

    @Override
    public void onVrActivityForResultStop() {
        // When the activity stops, only a dialog that is currently showing gets dismissed.
        if (isShowing()) {
            dismiss();
            isPaused = true;
        }
    }

    @Override
    public void onVrActivityForResultDestroy() {

    }

    @Override
    public void onVrActivityForResultActivityResult() {

    }

    @Override
    public void onVrActivityForResultRestart() {

    }

    @Override
    public void onVrActivityForResultNewIntent() {

    }
}
