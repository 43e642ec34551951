/*
 * A near-invisible 1x1 activity that carries out one client message for a web view page and then
 * closes itself. VrBaseWebViewActivity launches it with the message code in the "what" extra and a
 * "forceClose" flag. getNewIntent rebuilds a Message from those extras and hands it to
 * ClientMessageProcessor, closing at once when forceClose is set. If that processing starts
 * another activity, its result is forwarded through setResult and this activity closes. It also
 * closes on a local ACTION_CLOSE broadcast or when resumed after a pause, and it reports every
 * lifecycle step to VrBase.
 */
package com.cydetec.common.vr.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.WebViewServer;
import com.cydetec.common.vr.util.MessageUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calroto.vr.R;

@NBSInstrumented
public class VrActivityForResult extends Activity {

    /**
     * Local broadcast action; once the receiver is registered in onCreate, sending it makes a live
     * instance close through trueClose.
     */
    public static final String ACTION_CLOSE = "ON_VR_ACTIVITY_FOR_RESULT_CLOSE";
    public NBSTraceUnit _nbs_trace;
    private BroadcastReceiver mReceiver;
    private boolean mNewIntent;

    /**
     * Set by onPause and cleared by onCreate, onNewIntent and onResume; onResume closes the
     * activity when it finds this set, so coming back to the foreground ends it.
     */
    private boolean mPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        // Theme and requested orientation are applied before super.onCreate so the window is
        // created with them.
        setTheme(R.style.ActivityStyle);
        initOrientation(VrBase.getConfigOrientation());
        super.onCreate(savedInstanceState);
        VrLog.log("VrActivityForResult ~ onCreate");

        // 透明的1x1窗口，不拦截触摸事件
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        mPaused = false;
        registerCloseReceiver();

        Window window = getWindow();
        Drawable bg = getDrawable(R.drawable.cl_activity_forresult_bg_drawable);
        window.setBackgroundDrawable(bg);
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);

        getNewIntent();
        VrBase.onVrActivityForResultCreate();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initOrientation(int orientation) {
        // The orientation from VrBase is applied on every API level except 26 (O), where none is
        // requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            try {
                setRequestedOrientation(orientation);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerCloseReceiver() {
        // Registers at most once per instance, and only when VrBase has an application context;
        // without one, no close broadcast can reach this instance.
        if (mReceiver == null && VrBase.getApplicationContext() != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    trueClose();
                }
            };
            LocalBroadcastManager.getInstance(VrBase.getApplicationContext()).registerReceiver(mReceiver, new IntentFilter(ACTION_CLOSE));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VrLog.log("VrActivityForResult ~ onNewIntent");
        mPaused = false;
        // setIntent must come before getNewIntent, which reads getIntent(); without it the extras
        // of the first launch would be processed again.
        setIntent(intent);
        getNewIntent();
        VrBase.onVrActivityForResultNewIntent();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());

        super.onRestart();
        VrLog.log("VrActivityForResult ~ onRestart");
        VrBase.onVrActivityForResultRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

        super.onStart();
        VrLog.log("VrActivityForResult ~ onStart");
        VrBase.onVrActivityForResultStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    private void getNewIntent() {
        // The current orientation is reported on every call, even when there are no extras to
        // process.
        VrBase.onVrActivityForResultOrientation(getResources().getConfiguration().orientation);
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing is processed; when a key is absent, getInt and getBoolean return
        // 0 and false, so forceClose defaults to keeping the activity open.
        if (bundle != null) {
            int what = bundle.getInt("what");
            boolean forceClose = bundle.getBoolean("forceClose");

            // The whole bundle is attached, so the processor sees every extra, including "what",
            // "forceClose" and any requestCode, next to its own keys.
            Message message = MessageUtils.fillMsg(what);
            message.setData(bundle);
            // Replies from processing go to HandlerBack, which forwards only load-URL replies to
            // the web view server.
            ClientMessageProcessor.processMessageFromClient(message, new HandlerBack(), this);
            VrLog.log("VrActivityForResult ~ processMessageFromClient with forceClose: " + forceClose);
            if (forceClose) {
                trueClose();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of whatever activity the processor launched is passed on unchanged to the
        // caller that started this one with startActivityForResult; then this activity closes.
        setResult(resultCode, data);
        trueClose();
        VrBase.onVrActivityForResultActivityResult();
    }

    private void trueClose() {
        // finishAndRemoveTask exists from API 21 and also removes the task when this activity is
        // its root; older levels only finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());

        super.onStop();
        VrLog.log("VrActivityForResult ~ onStop");
        VrBase.onVrActivityForResultStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VrLog.log("VrActivityForResult ~ onDestroy");
        // Unregisters through the same application context used in registerCloseReceiver, and
        // nulls mReceiver so a repeated call does nothing.
        if (mReceiver != null && VrBase.getApplicationContext() != null) {
            LocalBroadcastManager.getInstance(VrBase.getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        VrBase.onVrActivityForResultDestroy();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());

        super.onResume();
        VrLog.log("VrActivityForResult ~ onResume");
        if (mPaused) {
            // 暂停后再次回到前台时直接关闭
            trueClose();
        }
        mPaused = false;
        VrBase.onVrActivityForResultResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VrLog.log("VrActivityForResult ~ onPause");
        mPaused = true;
        VrBase.onVrActivityForResultPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VrBase.onVrActivityForResultConfigChange(newConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A static nested class, so the callback keeps no reference to the activity, which may already
     * be finished when the reply arrives.
     */
    private static class HandlerBack implements OnHandlerActionListener.CallBack {
        @Override
        public void back(Message message) {
            // Only replies whose what is MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL are forwarded, as
            // the whole Message in a local broadcast on WebViewServer.ACTION keyed
            // MESSAGE_KEY_ACTIVITY_RESULT_CALLBACK; a null message and every other code are
            // dropped.
            if (message != null && message.what == VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL) {
                Intent intent = new Intent(WebViewServer.ACTION);
                intent.putExtra("key", VrBase.MESSAGE_KEY_ACTIVITY_RESULT_CALLBACK);
                intent.putExtra("value", message);
                LocalBroadcastManager.getInstance(VrBase.getApplicationContext()).sendBroadcast(intent);
            }
        }
    }
}
