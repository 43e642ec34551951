/*
 * Exposes a small set of methods to page JavaScript through the WebView bridge and hands each call
 * to a single BaseJsBridgeCallBack. Every call except log is moved onto the main thread before the
 * callback runs. callAndBackfeed and callAndListen take a JSON string, pull out its actionUrl and
 * functionName fields, and pass them on. getStaticData passes only the function name.
 */
package com.cydetec.common.vr.browser;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.cydetec.common.vr.log.VrLog;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridBridge {
    private static final String TAG = "HybridBridge";

    /**
     * Receives every forwarded call. The constructor rejects null, so the checks inside the
     * runnables only guard against the field being changed later.
     */
    private BaseJsBridgeCallBack mBaseJsBridgeCallBack;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public HybridBridge(BaseJsBridgeCallBack baseJsBridgeCallBack) {

        if (baseJsBridgeCallBack == null) {
            throw new IllegalArgumentException("callback must be not null!");
        }
        mBaseJsBridgeCallBack = baseJsBridgeCallBack;
    }

    /**
     * Runs the runnable at once when the caller is already on the main looper. Otherwise it posts
     * it, so the JavaScript call returns before the callback has run.
     */
    private void runOnUiThread(Runnable runnable){
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 打印日志
     *
     * @param msg
     */
    @JavascriptInterface
    public void log(String msg) {
        // Logs on the calling thread with no hop to the main thread.
        VrLog.log("HybridBridgelog msg = " + msg);
    }


    /**
     * 获取静态数据
     *
     * @param funcName
     */
    @JavascriptInterface
    public void getStaticData(final String funcName) {
        VrLog.d("getStaticData %s", funcName);
        // The callback is expected to answer by invoking the JavaScript function named funcName.
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                // The instrumentation hooks bracket the body: the pre hook runs before the
                // callback and the suffix hook runs after it.
                NBSRunnableInstrumentation.preRunMethod(this);
                if (mBaseJsBridgeCallBack != null) {
                    mBaseJsBridgeCallBack.callBackStaticData(funcName);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @JavascriptInterface
    public void callAndBackfeed(final String json) {
        // The payload is logged through hideUserSig before it is parsed.
        VrLog.log("HybridBridgecallAndBackfeed json = " + VrLog.hideUserSig(json));
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (mBaseJsBridgeCallBack != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String actionUrl = jsonObject.optString("actionUrl");
                        String functionName = jsonObject.optString("functionName");
                        mBaseJsBridgeCallBack.callAndBackfeed(actionUrl, functionName);
                    } catch (JSONException e) {
                        VrLog.log("HybridBridgecallAndBackfeed exception = " + e.getLocalizedMessage());
                    }

                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @JavascriptInterface
    public void callAndListen(final String json) {
        VrLog.log("HybridBridgecallAndListen json = " + json);
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (mBaseJsBridgeCallBack != null) {
                    try {
                        // This is the same parsing as callAndBackfeed, except that the result goes
                        // to callAndListen on the callback.
                        JSONObject jsonObject = new JSONObject(json);
                        String actionUrl = jsonObject.optString("actionUrl");
                        String functionName = jsonObject.optString("functionName");
                        mBaseJsBridgeCallBack.callAndListen(actionUrl, functionName);
                    } catch (JSONException e) {
                        VrLog.log("HybridBridgecallAndListen exception = " + e.getLocalizedMessage());
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }
}
