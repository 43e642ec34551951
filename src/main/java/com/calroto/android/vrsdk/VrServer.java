/*
 * Receives setup commands (init, app id, app secret and debug flag) through onTransact and
 * connects the VR SDK's JS-bridge callbacks back into the same key-based channel. Each bridge
 * method packs its arguments and calls send with a key that VrClient.onTransact handles. Where the
 * bridge expects a String, a null reply is turned into an empty string. The debug flag is static
 * and is read when "init" runs, so "set_debug" must arrive before "init" to affect the web view
 * setup.
 */
package com.calroto.android.vrsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebSettings;

import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.ExtCallback;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.init.InitSdk;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.trtc.TRtcSdkManager;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;

import java.util.Map;

class VrServer extends AbstractVrServer {

    private static final String TAG = "RsVrSdk";

    /**
     * Shared by all instances; it is copied into InitSdk at once and passed again when "init"
     * runs.
     */
    private static boolean sIsDebug = false;

    @Override
    public void bind(Map<String, Object> parameters) {
        super.bind(parameters);
        Log.i(TAG, "bind: server =" + parameters);
    }


    @Override
    protected Object onTransact(String method, Object data) {
        Log.i(TAG, "onTransact: key = " + method + " value = " + data);
        // Unknown keys are ignored, and every key returns null.
        switch (method) {
            case "init":
                initVr((Context) data);
                break;
            case "init_app_id":
                // data must be non-null, since toString is called on it directly.
                VrBase.setAppId(data.toString());
                break;
            case "init_app_secret":
                VrBase.setAppSecret(data.toString());
                break;
            case "set_debug":
                // Any string other than a case-insensitive "true" turns debug off.
                sIsDebug = Boolean.parseBoolean(data.toString());
                // Setting this after "init" updates InitSdk.sIsDebug only; the value already
                // handed to initVrWebViewActivity stays as it was.
                InitSdk.sIsDebug = sIsDebug;
                break;
        }
        return null;
    }

    private void initVr(Context context) {
        // The stored APPID, which defaults to "unknown", is only used for the log line below.
        SharedPreferences sharedPreferences = context.getSharedPreferences("rsvrsdk", Context.MODE_PRIVATE);
        String appId = sharedPreferences.getString("APPID", "unknown");
        VrLog.d("initVr " + appId);
        TRtcSdkManager trtcManager = TRtcSdkManager.getInstance();
        // Each bridge method forwards its request through send so the client side can answer it;
        // the application context and the current sIsDebug are passed in with the bridge.
        InitSdk.initVrWebViewActivity(new VrJsBridgeCallBack() {
            @Override
            public String getStaticData() {
                Object data = VrServer.this.send("get_static_data", null);
                VrLog.d("getStaticData data = %s", data);
                return data == null ? "" : data.toString();
            }

            @Override
            public String getUserAgent(WebSettings webSettings) {
                Object data = VrServer.this.send("get_user_agent", webSettings);
                VrLog.d("getUserAgent data = %s", data);
                return data == null ? "" : data.toString();
            }

            @Override
            public void doShare(Context activity, String data) {
                // The array layout [Context, share JSON] matches the indices read by the doShare
                // case in VrClient.
                Object dataRes = VrServer.this.send("doShare", new Object[]{activity, data});
                VrLog.d("doShare data = %s share = %s", dataRes, data);
            }

            @Override
            public void doRouter(Context activity, String data) {
                Object dataRes = VrServer.this.send("doRouter", new Object[]{activity, data});
                VrLog.d("doRouter data = %s routerUrl = %s", dataRes, data);
            }

            @Override
            public void onActionUrlWithCallBack(Context activity, String data, String
                    id, CallBackBlock callbacks, OnHandlerActionListener.CallBack callBack) {
                // Only activity, url and the CallBackBlock are forwarded, at indices 0 to 2 as
                // VrClient reads them.
                Object dataRes = VrServer.this.send("doActionUrlWithCallBack", new Object[]{activity, data, callbacks});
                VrLog.d("doActionUrl data = %s url = %s", dataRes, data);
            }

            @Override
            public String getUserInfo() {
                Object dataRes = VrServer.this.send("getUserInfo", null);
                VrLog.d("getUserInfo data = %s", dataRes);
                return dataRes == null ? "" : dataRes.toString();
            }

            @Override
            public void requestLogin(Context activity, String id, int requestCode, CallBackBlock callbacks) {
                // requestCode is autoboxed into the array; the client side parses it back from its
                // string form.
                Object data = VrServer.this.send("requestLogin", new Object[]{activity, id, requestCode, callbacks});
                VrLog.d("requestLogin activity = %s data = %s url = %s requestCode = %s", activity, data, id, requestCode);
            }

            @Override
            public void onExitVr() {
                Object dataRes = VrServer.this.send("exitVr", "");
                VrLog.d("onExitVr %s", dataRes);
            }
        }, context.getApplicationContext(), sIsDebug, trtcManager);

        // Gives the SDK an extra-data callback that always returns an empty string.
        VrBase.setExtCallback(new ExtCallback() {
            @Override
            public String extData() {
                return "";
            }
        });
    }
}
