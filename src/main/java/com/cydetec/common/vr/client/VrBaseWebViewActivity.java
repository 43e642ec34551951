/*
 * Base activity for web view pages: it routes messages from the page to a client connector and
 * reports what the user does to the keep-alive service. An open within 2 seconds of the last
 * accepted one finishes the new instance at once and sets mAutoFinish, which silences most of its
 * lifecycle reporting. A live instance stays in the shared mActivitys list until onDetach, which
 * disconnects the client, clears callbacks and, once the list is empty, schedules a delayed stop
 * of the keep-alive service. Some message codes go to VrActivityForResult instead of the client,
 * and server replies reach callbacks registered through actionWithCallBack.
 */
package com.cydetec.common.vr.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.base.VrConfigManager;
import com.cydetec.common.vr.base.VrLogic;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.loginfo.LogInfoManager;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.util.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VrBaseWebViewActivity extends FragmentActivity implements Connector.ConnectListener, OnHandlerActionListener {
    public static final int MESSAGE_QUEST_CODE = 20151;
    public static final String TAG = VrBaseWebViewActivity.class.getName();
    private static final int RESPONSE_OK = 0;
    private static final int ACTION_USER_IN = 1;
    public static final int ACTION_USER_OUT = 2;

    private static final int ACTION_USER_IN_BACK = 3;
    private static final int ACTION_USER_IN_FRONT = 4;

    /**
     * Shared by all instances and set only when an open is accepted, so a run of quick opens is
     * measured against the last accepted one.
     */
    private static long sLastOpenTimestamp;
    /**
     * Copy-on-write list shared by all instances, holding each page that opened and has not
     * detached yet; when it becomes empty, the keep-alive stop is scheduled.
     */
    private static final List<FragmentActivity> mActivitys = new CopyOnWriteArrayList<>();

    private boolean isConnected;
    protected boolean mAutoFinish;

    private boolean hasReportRenderCrash;

    /**
     * While null, sendMessage and sendMessageWithReturn only log the message code and drop the
     * message.
     */
    private Connector.ClientConnector mClient = null;
    /**
     * Maps a message code to the callback given to actionWithCallBack; a later registration for
     * the same code replaces the earlier one, and onDetach clears the whole map.
     */
    private Map<Integer, OnHandlerActionListener.CallBack> mCallBacks = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAutoFinish = false;
        // Example: after an accepted open at t=10000 ms, an open at t=11500 ms is 1500 ms later,
        // under 2000, so it finishes with mAutoFinish set; an open at t=12500 ms passes and
        // becomes the new reference.
        if ((System.currentTimeMillis() - sLastOpenTimestamp) < 2000) {
            mAutoFinish = true;
            finish();
        } else {
            sLastOpenTimestamp = System.currentTimeMillis();
            // A page opened again within the keep-alive's life cycle keeps the socket.
            KeepAliveService.getInstance().clearDelayStop();
            // Calls onConnected directly, which sets isConnected and starts a config reload unless
            // the keep-alive socket is already up.
            onConnected(false);
            mCallBacks.clear();
            mActivitys.add(this);

            KeepAliveService.getInstance().recordAction(ACTION_USER_IN, "onCreate");
        }
    }

    protected void sendMessage(Message msg) {
        if (mClient != null) {
            mClient.sendMessage(msg);
        } else {
            VrLog.log("client lost ! no message send: " + msg.what);
        }
    }

    protected Message sendMessageWithReturn(Message msg) {
        // These five codes never reach the client: their bundle, tagged with "what" and
        // "forceClose", launches VrActivityForResult, and null is returned, so the caller gets no
        // reply message.
        switch (msg.what) {
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL:
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_SHARE:
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ROUTER:
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT:
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN:
                String cmd = MessageUtils.getMsgVal(msg);
                Bundle bundle = msg.getData();
                // Writes into the message's own data bundle, so the caller's Message carries these
                // keys afterwards.
                bundle.putInt("what", msg.what);
                // 标记该消息在VrActivityForResult中处理后是否自动关闭
                bundle.putBoolean("forceClose", VrLogic.isActivityAutoCloseProcessIt(cmd));
                int requestCode = bundle.getInt("requestCode");
                // A missing or non-positive requestCode falls back to a fixed positive code,
                // because startActivityForResult delivers a result only for codes of 0 or more.
                if (requestCode <= 0) {
                    requestCode = 2457;
                }

                Intent intent = new Intent(this, VrActivityForResult.class);
                // REORDER_TO_FRONT brings an existing VrActivityForResult in the task forward,
                // where onNewIntent processes the new extras, instead of stacking a second
                // instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCode);
                return null;
            default:
        }

        if (mClient != null) {
            VrLog.log("on send Message: " + msg.what);
            return mClient.sendMessageWithReturn(msg);
        }

        VrLog.log("client lost ! no message send: " + msg.what);
        return null;
    }

    protected void onReceiveServerMessage(Message response) {
        if (response != null) {
            // The callback is looked up first by response.what, then by the int "orionTarget" in
            // the data; when that key is absent, the second lookup uses 0.
            OnHandlerActionListener.CallBack callBack = mCallBacks.get(response.what);
            VrLog.log("onReceiveServerMessage: (" + response.what + " callBack: " + callBack);
            if (callBack != null) {
                callBack.back(response);
            } else {
                Bundle data = response.getData();
                if (data != null) {
                    int orionTarget = data.getInt("orionTarget");
                    OnHandlerActionListener.CallBack orionCallBack = mCallBacks.get(orionTarget);
                    VrLog.log("onReceiveServerMessage: (" + response.what + " orionCallBack: " + orionCallBack);
                    if (orionCallBack != null) {
                        orionCallBack.back(response);
                    }
                }
            }
        }
    }

    @Override
    public Message action(Message msg) {
        return sendMessageWithReturn(msg);
    }

    @Override
    public Message actionWithCallBack(Message msg, OnHandlerActionListener.CallBack callBack) {
        // The callback is stored after the send, keyed by msg.what; for the five codes routed to
        // VrActivityForResult the result is null, but the callback is still stored.
        Message result = sendMessageWithReturn(msg);
        if (callBack != null) {
            mCallBacks.put(msg.what, callBack);
        }
        return result;
    }

    @Override
    public void onClose(boolean isSucc) {
        // onClose detaches with backToWebView true and doCloseForSmall with false; the flag is
        // passed to the client's unConnect.
        onDetach(true);
    }

    @Override
    public void doCloseForSmall() {
        onDetach(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VrLog.log("~onDestroy");
        // A finish caused by the quick-reopen guard reports nothing and does not stop
        // LogInfoManager.
        if (!mAutoFinish) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_IN_BACK, "onDestroy");
            LogInfoManager.getInstance().stop();
        }
        // A page that closed before its fragment told onClose (e.g. refused while the small
        // window shows) is still listed.
        if (mActivitys.contains(this)) {
            // onDetach removes this instance from mActivitys, so this branch does nothing for a
            // page that already detached.
            onDetach(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        VrLog.log("~onPause");
        if (!mAutoFinish) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_IN_BACK, "onPause");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this page as the in-process action listener only after onConnected has run and
        // VrBaseInProcess is initialized.
        if (isConnected && VrBaseInProcess.isInit()) {
            VrBaseInProcess.setOnHandlerActionListener(this);
        }

        VrLog.log("~onResume");
        if (!mAutoFinish) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_IN_FRONT, "onResume");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        VrLog.log("~onStop");

        if (!mAutoFinish) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_IN_BACK, "onStop");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        VrLog.log("~onStart");

        KeepAliveService.getInstance().recordAction(ACTION_USER_IN_FRONT, "onStart");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press is recorded as the user leaving and is then handled normally.
            KeepAliveService.getInstance().recordAction(ACTION_USER_OUT, "keyclose");
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onDetach(boolean backToWebView) {
        VrLog.log("onDetach webSocket ~" + backToWebView);

        // Once mClient is null, later sends only log; clearing callbacks keeps stale replies from
        // reaching this page.
        if (mClient != null) {
            mClient.unConnect(backToWebView);
            mClient = null;
        }
        mCallBacks.clear();

        mActivitys.remove(this);
        // The delayed stop is scheduled only when the last listed page detaches; the next accepted
        // onCreate cancels it through clearDelayStop.
        if (mActivitys.isEmpty()) {
            KeepAliveService.getInstance().delayStop();
        }
    }

    @Override
    public void onConnected(boolean isRemoteOrAlive) {
        isConnected = true;
        // The config brings the keep-alive's address: fetched unless the socket is already up.
        if (!KeepAliveService.getInstance().isWebSocketAlive()) {
            VrConfigManager.getInstance().reInitConfig(new ServerConfigCallback(this));
        }
    }

    /**
     * Called by ServerConfigCallback; every level of the config may be null, and a null at any
     * level or an empty core string leaves the RTC server unchanged. Only a non-empty http core
     * value is passed to RtcUri.setServerRelease.
     */
    final void judgeNotifyAppTheServerChanged(SdkConfig sdkConfig) {
        if (sdkConfig == null) {
            return;
        }
        VrLog.log("fetchConfig: " + sdkConfig);
        SdkConfig.DataBean data = sdkConfig.getData();
        if (data != null) {
            SdkConfig.DataBean.HttpBean http = data.getHttp();
            if (http != null) {
                String core = http.getCore();
                if (!TextUtils.isEmpty(core)) {
                    RtcUri.setServerRelease(core);
                }
            }
        }
    }

    @Override
    public void onDisconnected(boolean isRemote) {
        VrLog.log("disconnected WebViewServer ~");
    }

    @Override
    public void onConnectDied() {
        VrLog.log("died WebViewServer ~");
    }
}
