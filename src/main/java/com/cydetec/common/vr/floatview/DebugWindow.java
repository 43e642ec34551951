/*
 * Floating debug overlay that a service adds straight to the WindowManager, showing four tabbed
 * log lists and a base URL spinner above a shift button. The constructors run init, which builds
 * the tabs, restores the last tab from a saved Bundle and wires the shift button to collapse or
 * expand the tabs (click) and to drag the window (touch). addToWindow must run before any touch,
 * and setDataCallBack must run before the updateXxxLogShow methods or getCurrentInstance, since it
 * creates the list adapters those use. getCurrentInstance and removeFromWindow save the tab, list
 * positions and collapsed state so that a new window can restore them.
 */
package com.cydetec.common.vr.floatview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cydetec.common.vr.floatview.debug.CommonDebugAdapter;
import com.cydetec.common.vr.floatview.debug.CommonDebugModel;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.util.SPUtils;
import com.cydetec.common.vr.view.RecycleViewDivider;
import com.cydetec.common.vr.view.RecycleViewPosition;
import com.cydetec.common.vr.view.RestorePositionRecycleView;
import com.calroto.vr.R;

import java.util.List;

/**
 * Floating debug overlay with four log tabs (system, bridge, net, event) and a base URL picker. A
 * shift button collapses or expands the tabs and drags the window. Call addToWindow before any
 * touch reaches it, since the touch code uses windowManager and mWindowParams.
 */
class DebugWindow extends LinearLayout implements TabHost.OnTabChangeListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "LockBotton";
    /**
     * Key in the cross-process preferences under which the chosen base URL is stored; written by
     * onItemSelected and read by setDataCallBack.
     */
    private static final String URL_DEBUG = "urlDebug";     //选择配置
    private final float mWidth = 400f;
    private final float mHeight = 400f;
    private Spinner mURLSpinner;
    private View mBorderLayout;
    private TabHost mTh;
    private View mShiftButton;
    private View mInflate;
    /**
     * True while the tabs are expanded; init reads it from SPUtils (default true) and
     * removeFromWindow writes it back, so the collapsed state survives re-creation.
     */
    private boolean isWindowVisible = false;

    private OnLockCallback callback;
    private DataCallback mDataCallBack;
    /**
     * Set only by the service constructor before init runs; init reads "tabId" from it and
     * setDataCallBack reads the four list positions keyed by tab tag.
     */
    private Bundle mWindowSavedInstanceState;
    private RestorePositionRecycleView mSystemList;
    private RestorePositionRecycleView mBridgeList;
    private RestorePositionRecycleView mNetList;
    private RestorePositionRecycleView mEventList;

    public void setCallback(OnLockCallback callback) {
        this.callback = callback;
    }

    protected void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflated with attachToRoot false so it can be added below with its own layout params,
        // which updateViewSizeAndPosition later resizes.
        mInflate = LayoutInflater.from(getContext()).inflate(R.layout.cl_layout_memory_tip, this, false);
        isWindowVisible = (boolean) SPUtils.get("isWindowVisible", true);
        mBorderLayout = mInflate.findViewById(R.id.board_layout);
        TabHost th = (TabHost) mInflate.findViewById(R.id.vr_debug_tabs);
        // setup() is required before addTab when the TabHost is looked up by id rather than hosted
        // by a TabActivity.
        th.setup();
        mTh = th;
        TabWidget tw = th.getTabWidget();
        th.addTab(th.newTabSpec("system").setIndicator("system", null).setContent(R.id.vr_debug_tab_system));
        th.addTab(th.newTabSpec("bridge").setIndicator("bridge", null).setContent(R.id.vr_debug_tab_bridge));
        th.addTab(th.newTabSpec("net").setIndicator("net", null).setContent(R.id.vr_debug_tab_net));
        th.addTab(th.newTabSpec("event").setIndicator("event", null).setContent(R.id.vr_debug_tab_event));

        // Sizes each tab indicator to 40 x 100 dp; at density 2.0 that is 80 x 200 px.
        for (int i = 0; i < tw.getChildCount(); i++) {
            tw.getChildAt(i).getLayoutParams().height = dpToPx(getContext(), 40);
            tw.getChildAt(i).getLayoutParams().width = dpToPx(getContext(), 100);
            TextView tv = (TextView) tw.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(15);
            tv.setAllCaps(false);
            tv.setTextColor(getResources().getColorStateList(android.R.color.white));
        }

        // An empty or missing tag is ignored, so the first tab added ("system") stays current.
        if (mWindowSavedInstanceState != null) {
            String tabId = mWindowSavedInstanceState.getString("tabId");
            if (!TextUtils.isEmpty(tabId)) {
                th.setCurrentTabByTag(tabId);
            }
        }

        mShiftButton = mInflate.findViewById(R.id.tabs_visible_shift);
        // The cast assumes the layout gives the button a GradientDrawable background; the colour
        // is black with alpha 0x33 in ARGB notation.
        GradientDrawable mShiftButtonDrawable = (GradientDrawable) mShiftButton.getBackground();
        mShiftButtonDrawable.setColor(Color.parseColor("#33000000"));

        // Must run before the two setters below because it creates mOnClickListener and
        // mOnTouchListener; passing this makes drags move the whole overlay rather than just the
        // button.
        initListener(DebugWindow.this);
        mShiftButton.setOnClickListener(mOnClickListener);
        mShiftButton.setOnTouchListener(mOnTouchListener);
        th.setOnTabChangedListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = 0;
        lp.height = 0;
        // The MATCH_PARENT argument lands in the index slot of addView(View, int, LayoutParams),
        // where -1 means append; the 0 x 0 size is replaced once updateViewSizeAndPosition runs.
        addView(mInflate, ViewGroup.LayoutParams.MATCH_PARENT, lp);

        // When the saved state is collapsed, the click handler is invoked directly, which hides
        // the tabs, flips the button label, clears isWindowVisible and resizes in one step.
        if (isWindowVisible) {
            updateViewSizeAndPosition();
        } else {
            mOnClickListener.onClick(mShiftButton);
        }
    }

    private void updateViewSizeAndPosition() {
        // Posted so the measured sizes of the tabs and button are available; expanded takes the
        // full display width and tab height plus button height, collapsed shrinks to the button
        // alone.
        post(new Runnable() {
            @Override
            public void run() {
                WindowManager wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);
                ViewGroup.LayoutParams layoutParams = mInflate.getLayoutParams();
                layoutParams.width = isWindowVisible ? point.x : mShiftButton.getWidth();
                layoutParams.height = isWindowVisible ? mTh.getHeight() + mShiftButton.getHeight() : mShiftButton.getHeight();
                mInflate.setLayoutParams(layoutParams);
                invalidate();
            }
        });
    }

    private void initListener(final View viewOutside) {
        mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) v;
                String text = (String) btn.getText();
                // Toggles the label between the two strings; the tab visibility toggle below does
                // not depend on the label.
                btn.setText(text.equals("收起") ? "展开" : "收起");
                mTh.setVisibility(mTh.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                isWindowVisible = (mTh.getVisibility() == View.VISIBLE);
                updateViewSizeAndPosition();
            }
        };

        mOnTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The return value is always false, so the button's own touch handling still runs
                // and a tap still reaches mOnClickListener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dx = event.getRawX();
                        dy = event.getRawY();
                        updateScreenWH(windowManager);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dx/dy hold the raw position where the window last moved. Here they hold
                        // the delta since then; once the window moves they are reset to the raw
                        // position, else the delta is undone so that small moves add up.
                        dx = event.getRawX() - dx;
                        dy = event.getRawY() - dy;
                        // Moves under 3 px are not applied. Example: dx was 100, raw x 102 gives
                        // delta 2; the else branch restores dx to 102 - 2 = 100, so a later raw x
                        // of 105 gives delta 5 and moves the window.
                        if (Math.abs(dx) > 3 || Math.abs(dy) > 3) {
                            float moveX = mWindowParams.x + dx;
                            float moveY = mWindowParams.y + dy;
                            // x and y are offsets from the screen centre here, so each axis is
                            // kept within half the screen minus half the view. With screenW 1080
                            // and width 200, |x| may not exceed 440; an axis past its limit keeps
                            // its old value while the other axis still moves.
                            if (Math.abs(moveX) <= (screenW / 2) - (getWidth() / 2)) {
                                mWindowParams.x = (int) moveX;
                            }
                            if (Math.abs(moveY) <= (screenH / 2) - (getHeight() / 2)) {
                                mWindowParams.y = (int) moveY;
                            }
                            windowManager.updateViewLayout(viewOutside, mWindowParams);
                            dx = event.getRawX();
                            dy = event.getRawY();
                        } else {
                            dx = event.getRawX() - dx;
                            dy = event.getRawY() - dy;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the window snaps to the nearer side edge.
                        adsorb();
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Only redraws; the list contents come from what DataCallback.fetchDataFromSet returned when
     * setDataCallBack bound the adapter.
     */
    protected void updateSystemLogShow() {
        mSystemList.getAdapter().notifyDataSetChanged();
    }

    protected void updateBridgeLogShow() {
        mBridgeList.getAdapter().notifyDataSetChanged();
    }

    protected void updateNetLogShow() {
        mNetList.getAdapter().notifyDataSetChanged();
    }

    protected void updateEventLogShow() {
        mEventList.getAdapter().notifyDataSetChanged();
    }


    /**
     * Rounds to the nearest pixel; 40 dp at density 2.625 is 105.0 + 0.5, truncated to 105.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private void stopService() {
        getContext().stopService(new Intent(getContext(), DebugService.class));
    }

    /**
     * Saves the expanded or collapsed state before detaching so that the next init restores it.
     */
    public void removeFromWindow() {
        SPUtils.put("isWindowVisible", isWindowVisible);
        WindowManager wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        wm.removeView(this);
    }

    public void addToWindow() {
        // Display size is cached in screenW and screenH for the drag limits and the snap targets.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        updateScreenWH(windowManager);
        this.windowManager = windowManager;
        mWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other
            // apps; earlier releases use TYPE_PHONE.
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //低版本代码
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE lets key input keep going to the window underneath while the overlay
        // still receives touches.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.format = PixelFormat.TRANSPARENT;
        // Starts at the left limit that adsorb also uses; getWidth() is whatever the view has
        // measured by now.
        mWindowParams.x = -(screenW / 2 - getWidth() / 2);
        windowManager.addView(this, mWindowParams);
    }

    /**
     * Refreshed on every touch-down as well, so a rotation between drags updates the limits.
     */
    private void updateScreenWH(WindowManager windowManager) {
        screenW = windowManager.getDefaultDisplay().getWidth();
        screenH = windowManager.getDefaultDisplay().getHeight();
    }

    public DebugWindow(Context context) {
        super(context);
        init();
    }

    public DebugWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DebugWindow(DebugService context, Bundle savedInstanceState) {
        super(context);
        // Assigned before init because init reads the saved tab id from it.
        mWindowSavedInstanceState = savedInstanceState;
        init();
    }

    /**
     * Last raw position seen by onInterceptTouchEvent, kept apart from dx/dy so that the
     * interception threshold does not disturb the drag deltas.
     */
    float dx1;
    float dy1;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx1 = event.getRawX();
                dy1 = event.getRawY();
                dx = event.getRawX();
                dy = event.getRawY();
                updateScreenWH(windowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                dx1 = event.getRawX() - dx1;
                dy1 = event.getRawY() - dy1;
                // dx1/dy1 are reset on every move, so this compares two consecutive move events,
                // not the distance from the down point; only a jump over 80 px between events is
                // intercepted.
                if (Math.abs(dx1) > 80 || Math.abs(dy1) > 80) {//移动距离较大时拦截事件
                    dx1 = event.getRawX();
                    dy1 = event.getRawY();
                    return true;
                } else {
                    dx1 = event.getRawX();
                    dy1 = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Makes only the first snap slower, 600 ms, with every later snap taking 200 ms.
     */
    private boolean firstAdsorb = true;

    private void adsorb() {
        // ObjectAnimator drives the "screenX" property through getScreenX/setScreenX; a negative x
        // snaps to the left limit, and zero or positive to the right.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "screenX",
                mWindowParams.x < 0 ? -(screenW / 2 - getWidth() / 2) : (screenW / 2 - getWidth() / 2));    //自动贴到较近的一侧
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(firstAdsorb ? 600 : 200);
        objectAnimator.start();
        firstAdsorb = false;
    }

    public int getScreenX() {
        // Reads the live window x so the animator starts from where the window really is.
        screenX = mWindowParams.x;
        return screenX;
    }

    public void setScreenX(int screenX) {
        // Called on every animation frame; each call pushes the new x to the WindowManager.
        this.screenX = screenX;
        mWindowParams.x = screenX;
        windowManager.updateViewLayout(this, mWindowParams);
    }

    private OnTouchListener mOnTouchListener;
    /**
     * Null until addToWindow runs, which is why touches need that call first.
     */
    WindowManager windowManager;
    /**
     * Shared between the shift button's drag listener and onInterceptTouchEvent, which resets them
     * on touch-down.
     */
    float dx;
    float dy;
    private int screenW;
    private int screenH;
    private WindowManager.LayoutParams mWindowParams;
    private OnClickListener mOnClickListener;
    private int screenX;

    public interface OnLockCallback {
        void onLock();

        void onUnlock();
    }

    @Override
    public void onTabChanged(String tabId) {
        if (TextUtils.equals("system", tabId)) {

        } else if (TextUtils.equals("bridge", tabId)) {

        } else if (TextUtils.equals("net", tabId)) {

        } else if (TextUtils.equals("action", tabId)) {

        } else if (TextUtils.equals("event", tabId)) {

        }
    }

    /**
     * Returns the current tab tag, or an empty string if the TabHost is not set;
     * getCurrentInstance saves it as "tabId" for init to restore.
     */
    protected String getTabId() {
        if (mTh != null) {
            return mTh.getCurrentTabTag();
        }
        return "";
    }

    /**
     * 刷新数据
     */
    public void setDataCallBack(DataCallback dataCallback) {
        // The callback is stored even when null; a null callback or context returns early, leaving
        // the spinner and lists unbound.
        mDataCallBack = dataCallback;
        Context context = getContext();
        if (context == null || mDataCallBack == null) {
            return;
        }
        mURLSpinner = mInflate.findViewById(R.id.vr_debug_url_list);

        ArrayAdapter<String> urlAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, mDataCallBack.getUrlDataList());
        urlAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mURLSpinner.setAdapter(urlAdapter);
        // Selects the stored base URL, falling back to RtcUri.getInitUriBase(true) when none is
        // stored; the position comes from the adapter built on getUrlDataList().
        mURLSpinner.setSelection(urlAdapter.getPosition((String) SPCrossingProcessUtil.get(URL_DEBUG, RtcUri.getInitUriBase(true))), true);
        // 新增Listener，从而在选中某选项的时候执行listener的方法
        mURLSpinner.setOnItemSelectedListener(this);

        // Each list tag passed to fetchDataFromSet matches a tab tag and a key in the saved
        // Bundle.
        mSystemList = (RestorePositionRecycleView) mInflate.findViewById(R.id.vr_debug_tab_system_list);
        mSystemList.setLayoutManager(new LinearLayoutManager(context));
        mSystemList.setAdapter(new CommonDebugAdapter(mDataCallBack.fetchDataFromSet("system")));
        mSystemList.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.HORIZONTAL, 1, Color.WHITE));


        mBridgeList = (RestorePositionRecycleView) mInflate.findViewById(R.id.vr_debug_tab_bridge_list);
        mBridgeList.setLayoutManager(new LinearLayoutManager(context));
        mBridgeList.setAdapter(new CommonDebugAdapter(mDataCallBack.fetchDataFromSet("bridge")));
        mBridgeList.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.HORIZONTAL, 1, Color.WHITE));


        mNetList = (RestorePositionRecycleView) mInflate.findViewById(R.id.vr_debug_tab_net_list);
        mNetList.setLayoutManager(new LinearLayoutManager(context));
        mNetList.setAdapter(new CommonDebugAdapter(mDataCallBack.fetchDataFromSet("net")));


        mEventList = (RestorePositionRecycleView) mInflate.findViewById(R.id.vr_debug_tab_event_list);
        mEventList.setLayoutManager(new LinearLayoutManager(context));
        mEventList.setAdapter(new CommonDebugAdapter(mDataCallBack.fetchDataFromSet("event")));
        mEventList.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.HORIZONTAL, 1, Color.WHITE));

        // Positions are restored only after the adapters are set, keyed by the same tags
        // getCurrentInstance writes.
        if (mWindowSavedInstanceState != null) {
            RecycleViewPosition system = mWindowSavedInstanceState.getParcelable("system");
            mSystemList.restorePosition(system);
            RecycleViewPosition bridge = mWindowSavedInstanceState.getParcelable("bridge");
            mBridgeList.restorePosition(bridge);
            RecycleViewPosition net = mWindowSavedInstanceState.getParcelable("net");
            mNetList.restorePosition(net);
            RecycleViewPosition event = mWindowSavedInstanceState.getParcelable("event");
            mEventList.restorePosition(event);
        }
    }

    /**
     * Mirrors the keys read by init and setDataCallBack; the four lists exist only after
     * setDataCallBack has run with a non-null callback.
     */
    public Bundle getCurrentInstance() {
        String tabId = getTabId();
        Bundle bundle = new Bundle();
        bundle.putString("tabId", tabId);
        bundle.putParcelable("system", mSystemList.getPosition());
        bundle.putParcelable("bridge", mBridgeList.getPosition());
        bundle.putParcelable("net", mNetList.getPosition());
        bundle.putParcelable("event", mEventList.getPosition());
        return bundle;
    }

    /**
     * Supplies each log list by set name ("system", "bridge", "net", "event") and the base URLs
     * offered in the spinner.
     */
    public interface DataCallback {
        List<CommonDebugModel> fetchDataFromSet(String logSet);

        List<String> getUrlDataList();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Stores the picked URL in cross-process preferences, so the next setDataCallBack selects
        // it again.
        SPCrossingProcessUtil.put(URL_DEBUG, (String) mURLSpinner.getAdapter().getItem(pos));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
