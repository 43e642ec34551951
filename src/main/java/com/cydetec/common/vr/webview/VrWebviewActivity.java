/*
 * Hosts a VR web page in a fragment. Static launchers pack the page URL, cover URL and entry
 * extras into the intent. onCreate reads the orientation, status-bar and back-key extras before
 * the base class is created. The fragment is added only later, in onConnected, which also runs the
 * memory check and registers a local close receiver. Key, result and lifecycle events go to the
 * fragment when it exists, and the WebViewEventCallBack methods become debug reports sent through
 * it. Tracing instrumentation brackets the lifecycle methods.
 */
package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.client.VrBaseWebViewActivity;
import com.cydetec.common.vr.floatview.FloatViewManager;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.StatusBarUtil;
import com.cydetec.common.vr.view.WarnConfirmDialog;
import com.cydetec.common.vr.view.gyroscope.GyroscopeImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calroto.vr.R;

@NBSInstrumented
public class VrWebviewActivity extends VrBaseWebViewActivity implements WebViewEventCallBack {
    /**
     * Boolean extra read in onCreate; when true, updateSystemUiVisibility also hides the status
     * bar on API 19 and above.
     */
    public static final String HIDE_STATUS_BAR = "hide_status_bar";
    /**
     * Boolean extra read in onCreate; when true, onKeyDown consumes the back key before the
     * fragment sees it.
     */
    public static final String SWALLOW_KEY_BACK = "swallow_key_back";
    /**
     * Stored as the string true, not as a boolean, by startVrWebviewActivityFromSmallWindow, so a
     * reader must fetch it as a string extra.
     */
    public static final String FROM_SMALL = "from_small";
    public static final String LOADING_TYPE = "loadingType";
    public static final String SHOW_DEFAULT_COVER = "show_default_cover";
    /**
     * Compared with MemoryUtils.getSystemTotalMemorySizeGb in judgeSupport. A reading of 1.5
     * shows the warning; 2 or more does not.
     */
    private final static float MIN_VR_SUPPORT_MEMORY_SIZE = 2;
    /**
     * Page URL extra set by every launcher; in onConnected the whole extras bundle becomes the
     * fragment's arguments.
     */
    public static final String KEY_URL = "key_url";
    public static final String COVER_URL = "cover_url";
    public static final String HIDE_LOADING_PROGRESS = "hide_loading_progress";
    public static final int SOURCE_COMMON = 0;
    public static final int SOURCE_SURVEY = 1;
    public static final int SOURCE_3D = 2;
    protected static final String KEY_URL_PARAM = "htmlurlstring";
    protected static final String SOURCE_TYPE = "enter_type";
    private static final String TAG = "VrWebviewActivity";
    private static long sLastOpenTimestamp = 0;
    public NBSTraceUnit _nbs_trace;
    private boolean mSwallowKeyBack = false;
    private boolean mHideStatusBar = false;
    /**
     * Assigned only when onConnected adds the fragment itself; debug reports and lifecycle notices
     * are skipped while it is null.
     */
    private VrWebviewFragment mVrWebviewFragment;
    /**
     * Non-null only between registerFinishVrWebviewReceiver and unRegisterFinishVrWebviewReceiver.
     */
    private VrWebviewFinishReceiver mFinishedReceiver;

    public static void startVrWebviewActivity(Context context, String url) {
        if (context == null) {
            return;
        }
        // Delegates with a null cover URL, so the new-task rule of the three-argument overload
        // applies.
        startVrWebviewActivity(context, url, null);
    }

    public static void startVrWebviewActivityWithDefaultCover(Context context, String url) {
        if (context == null) {
            return;
        }
        // Sets SHOW_DEFAULT_COVER instead of a cover URL and adds no task flag, whatever kind of
        // context is passed.
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(SHOW_DEFAULT_COVER, true);
        context.startActivity(intent);
    }

    public static void startVrWebviewActivityFromSmallWindow(Context context, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        // Always adds the new-task flag, whatever kind of context is passed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FROM_SMALL, "true");
        context.startActivity(intent);
    }

    public static void startVrWebviewActivity(Context context, String url, String coverUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(COVER_URL, coverUrl);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; started
        // from an Activity, the page stays in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * 打开VR详情页
     *
     * @param activity activity
     * @param url      网页地址
     * @param coverUrl 封面的地址
     * @param view     点击封面的控件
     */
    public static void startVrWebviewActivityWithAnimator(
            Activity activity,
            String url,
            String coverUrl,
            View view,
            int type
    ) {
        // The launch happens in prepareIntent, which starts nothing when view is null.
        Intent intent = new Intent(activity, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(COVER_URL, coverUrl);
        // Stores type as an int under SOURCE_TYPE; the overload without type leaves this extra
        // unset.
        intent.putExtra(SOURCE_TYPE, type);
        prepareIntent(activity, view, intent);
    }

    /**
     * 打开VR详情页
     *
     * @param activity activity
     * @param url      网页地址
     * @param coverUrl 封面的地址
     * @param view     点击封面的控件
     */
    public static void startVrWebviewActivityWithAnimator(
            Activity activity,
            String url,
            String coverUrl,
            View view
    ) {
        Intent intent = new Intent(activity, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(COVER_URL, coverUrl);
        prepareIntent(activity, view, intent);
    }

    private static void prepareIntent(Activity activity, View view, Intent intent) {
        if (view == null) {
            return;
        }
        // The bounds are the view's visible area in screen coordinates, handed to the new activity
        // as its source bounds.
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        intent.setSourceBounds(bounds);
        // The gyroscope offsets come from the view itself or, failing that, from its first direct
        // GyroscopeImageView child; with neither, only the bounds are sent.
        if (view instanceof GyroscopeImageView) {
            GyroscopeImageView gyroscopeImageView = (GyroscopeImageView) view;
            intent.putExtra("OFFSET_X", gyroscopeImageView.getOffsetX());
            intent.putExtra("OFFSET_Y", gyroscopeImageView.getOffsetY());
            activity.startActivity(intent);
            // Passing zero for both animation resources turns off the default window transition
            // for this start.
            activity.overridePendingTransition(0, 0);
        } else {
            GyroscopeImageView gyroscopeImageView = findChildGyroscopeImageView(view);
            if (gyroscopeImageView != null) {
                intent.putExtra("OFFSET_X", gyroscopeImageView.getOffsetX());
                intent.putExtra("OFFSET_Y", gyroscopeImageView.getOffsetY());
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    // Looks only at the direct children of the view
    private static GyroscopeImageView findChildGyroscopeImageView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof GyroscopeImageView) {
                    return ((GyroscopeImageView) child);
                }
            }
        }
        return null;
    }

    /**
     * Builds a non-cancelable dialog. Stop dismisses it and finishes the page, go on only
     * dismisses it, and back does nothing, so the user must pick one of the two buttons.
     */
    private void showNoSupportWarnning() {
        WarnConfirmDialog dialog = new WarnConfirmDialog.Builder(this)
                .setTitle(getString(R.string.cl_text_vr_not_support_title))
                .setTitleVisibility(true)
                .setMessage(getString(R.string.cl_text_vr_not_support_des))
                .setMessageVisibility(true)
                .setNegativeButton(
                        getString(R.string.cl_text_vr_not_support_btn_stop),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                VrWebviewActivity.this.finish();
                            }
                        })

                .setPositiveButton(
                        getString(R.string.cl_text_vr_not_support_btn_go_on),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })

                .setOnBackKeyPressedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // back key is ignored while the warning is shown
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    private void initOrientation(int ori) {
        boolean isAndroidO = Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
        if (isAndroidO) {
            // orientation is left unchanged on API 26
        } else {
            try {
                setRequestedOrientation(ori);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        Intent intent = getIntent();
        mHideStatusBar = false;
        mSwallowKeyBack = false;
        if (intent != null) {
            // These extras are read before super.onCreate. Without an orientation extra,
            // SCREEN_ORIENTATION_USER is requested.
            int oriValue = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_USER);
            initOrientation(oriValue);
            mHideStatusBar = intent.getBooleanExtra(HIDE_STATUS_BAR, false);
            mSwallowKeyBack = intent.getBooleanExtra(SWALLOW_KEY_BACK, false);
        }

        super.onCreate(savedInstanceState);
        // Removes the window background drawable. The content layout is set here and set again in
        // onConnected.
        getWindow().setBackgroundDrawable(null);
        // 透明状态栏
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.cl_webview_container);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reapplied on every onResume. API 12 to 18 hide navigation and go fullscreen. API 19 and
     * above use sticky immersive mode with navigation hidden, adding fullscreen only when
     * mHideStatusBar is true. API 11 and below leave the flags unchanged.
     */
    private void updateSystemUiVisibility() {
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mHideStatusBar) {
                decorView
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // 隐藏状态栏
            } else {
                decorView
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    public void onConnected(boolean isSupport) {
        super.onConnected(isSupport);
        // While the small window is showing, this page closes with a toast before any fragment is
        // added, refused as a second open is.
        if (FloatViewManager.getInstance().isShowSmallWindow()) {
            Toast.makeText(this, "VR带看进行中，暂无法访问其他VR页面", Toast.LENGTH_SHORT).show();
            mAutoFinish = true;
            finish();
            return;
        }
        // The content view is reset before the fragment lookup so that R.id.container exists for
        // the add.
        setContentView(R.layout.cl_webview_container);
        // Looking the fragment up by tag keeps a fragment the manager already holds, for example
        // after recreation, from being added twice. commitAllowingStateLoss lets the add go
        // through even after state has been saved.
        if (getSupportFragmentManager().findFragmentByTag(VrWebviewFragment.class.getSimpleName()) == null) {
            // The launch intent's extras become the fragment's arguments, so the URL, cover and
            // flags reach the fragment.
            mVrWebviewFragment = (VrWebviewFragment) Fragment.instantiate(this, VrWebviewFragment.class.getName(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, mVrWebviewFragment, VrWebviewFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
        // The warning is shown after the fragment is added, so the fragment already sits under the
        // dialog.
        if (!judgeSupport()) {
            showNoSupportWarnning();
        }
        // Runs on every connection; the register method drops any previous receiver first.
        registerFinishVrWebviewReceiver();

    }


    /**
     * Only a positive reading below 2 fails. A reading of 0 or less passes, so 0 returns true and
     * 1.9 returns false.
     */
    private boolean judgeSupport() {
        float systemTotalMemorySizeGb = MemoryUtils.getSystemTotalMemorySizeGb(this.getApplicationContext());
        if (systemTotalMemorySizeGb > 0 &&
                systemTotalMemorySizeGb < MIN_VR_SUPPORT_MEMORY_SIZE
        ) {
            // 内存过小
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded by tag rather than through mVrWebviewFragment, so a fragment
        // restored by the manager still receives them.
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(VrWebviewFragment.class.getSimpleName());
        if (fragmentByTag != null) {
            fragmentByTag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With SWALLOW_KEY_BACK set, the back key is consumed here and never reaches the fragment
        // or the base class. Other keys go to the fragment first and fall through to super only
        // when it returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSwallowKeyBack) {
            return true;
        }
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(VrWebviewFragment.class.getSimpleName());
        if (fragmentByTag != null && fragmentByTag instanceof VrWebviewFragment) {
            if (((VrWebviewFragment) fragmentByTag).onKeyDown(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void registerFinishVrWebviewReceiver() {
        // Unregistering first keeps at most one receiver registered when onConnected runs more
        // than once.
        unRegisterFinishVrWebviewReceiver();

        mFinishedReceiver = new VrWebviewFinishReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rs.vr.close_activity");
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishedReceiver, filter);

    }

    private void unRegisterFinishVrWebviewReceiver() {
        if (mFinishedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishedReceiver);
            mFinishedReceiver = null;
        }
    }

    /**
     * Finishes the activity when the close action arrives; onDestroy then unregisters the
     * receiver.
     */
    private class VrWebviewFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VrLog.log("FinishReceiver: onReceive: " + intent.getAction());
            if ("com.rs.vr.close_activity".equals(intent.getAction())) {
                VrLog.log("FinishReceiver: VR_CLOSE_ACTION");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        VrLog.d("onDestroy sendBroadcast VR_ON_CLOSE_ACTION");
        // Sent before super.onDestroy. The fragment reference is cleared afterwards, and the exit
        // callback runs last, only when one is set and this page was not refused as a second open.
        sendMessage(MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_RECEIVER_FINISH));
        super.onDestroy();
        mVrWebviewFragment = null;
        unRegisterFinishVrWebviewReceiver();
        if (!mAutoFinish && VrBase.getVrJsBridgeCallBack() != null) {
            VrBase.getVrJsBridgeCallBack().onExitVr();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported as action debug info only when onConnected added the
        // fragment.
        if (mVrWebviewFragment != null) {
            mVrWebviewFragment.sendDebugInfoToService("action", "onPause");
        }
    }

    @Override
    protected void onResume() {
        // The instrumentation begin call brackets updateSystemUiVisibility and super.onResume together.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        updateSystemUiVisibility();
        super.onResume();
        if (mVrWebviewFragment != null) {
            mVrWebviewFragment.sendDebugInfoToService("action", "onResume");
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void loadUrl(String url) {
        // Only reports the URL as a bridge debug event. A URL x is sent as loadUrl: x.
        reportBridgeDebugEvent("loadUrl", url);
    }

    @Override
    public void reportBridgeDebugEvent(String type, String content) {
        // The category is bridge and the text is type, a colon and a space, then content. For type
        // evaluateJavascript and script a(), the text is evaluateJavascript: a(). Nothing is sent
        // while the fragment is null.
        if (mVrWebviewFragment != null) {
            mVrWebviewFragment.sendDebugInfoToService(
                    "bridge", type + ": " + content);
        }
    }

    @Override
    public void reportEventDebugEvent(String type, String content) {
        // Same format as the bridge report, but under the category event.
        if (mVrWebviewFragment != null) {
            mVrWebviewFragment.sendDebugInfoToService(
                    "event", type + ": " + content);
        }
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // Reports the script as a bridge debug event; resultCallback is not called here.
        reportBridgeDebugEvent("evaluateJavascript", script);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gesture instrumentation sees each touch before normal dispatch, and the framework's
        // result is returned.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRestart() {
        // The begin and end calls bracket super.onRestart.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the application state monitor before super.onStart and ends the
        // measurement after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to the state monitor before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
