/*
 * Service used by the webview module that sits between the page side and WebViewInProcessService.
 * onCreate connects a ClientInProcess to WebViewInProcessService, and each successful connect
 * sends it the static config. Local broadcasts on ACTION are routed by "key": cache config and dig
 * uploads are forwarded over mClient, activity results go to bound listeners through
 * callBackClient, and RTC settings go to DigUtil. Requests from bound clients with a what above
 * MESSAGE_KEY_CALL_BACK are handled by ClientMessageProcessor. The VR close broadcast is relayed
 * to WebViewInProcessService as a MESSAGE_KEY_CALL_BACK_RECEIVER_DIV message.
 */
package com.cydetec.common.vr.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.client.ClientInProcess;
import com.cydetec.common.vr.client.ClientMessageProcessor;
import com.cydetec.common.vr.client.Connector;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.DigUtil;
import com.cydetec.common.vr.util.MessageUtils;

/**
 * vr
 * Class: {@link #WebViewServer}
 * webview模块使用的service
 */
public class WebViewServer extends ServerInProcess implements Connector.ConnectListener {

    public static final String ACTION = WebViewServer.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        VrLog.log("WebViewServer onCreate()");
        mClient = new ClientInProcess(this) {
            @Override
            public void onReceiveMessageFromServer(Message msg) {
                if (msg.what == VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS) {
                    Bundle bundle = msg.getData();
                }
            }
        }.connect(WebViewInProcessService.class, this).keepConnect(false);
        // Registered after mClient exists; VrReceiver also checks mClient for null, so a close
        // broadcast that arrives after onDestroy clears it is dropped.
        registerVrReceiver();
    }

    private void registerVrReceiver() {
        // Removes any previous VrReceiver, so repeated calls keep a single registration.
        unRegisterVrReceiver();
        mFinishedReceiver = new VrReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The same action string that VrReceiver forwards, so WebViewInProcessService
        // re-broadcasts exactly this action.
        intentFilter.addAction("com.rs.vr.close_activity");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mFinishedReceiver, intentFilter);
    }

    private void unRegisterVrReceiver() {
        if (mFinishedReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFinishedReceiver);
            mFinishedReceiver = null;
        }
    }

    @Override
    protected String messageAction() {
        return ACTION;
    }

    @Override
    public void onDestroy() {
        // Disconnects first; the close receiver is removed only after super.onDestroy has removed
        // the ACTION receiver.
        mClient.unConnect(true);
        mClient = null;
        super.onDestroy();
        unRegisterVrReceiver();
    }

    /**
     * Set in onCreate and cleared in onDestroy. The broadcast branches below use it without a null
     * check, so they rely on running between those two calls.
     */
    private Connector.ClientConnector mClient = null;
    private VrReceiver mFinishedReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        // value is read as a String here and only the cache branch uses it; the two callback
        // branches read "value" again as a parcelled Message.
        int key = intent.getIntExtra("key", 0);
        String value = intent.getStringExtra("value");
        if (key == VrBase.MESSAGE_KEY_SET_CACHE) {
            // server 把对应的消息传给 vrwebviewInProcess service
            Message message = Message.obtain();
            // Wrapped so that WebViewInProcessService.onReceiveMessage finds the config under
            // "value" in the data bundle.
            message.what = key;
            Bundle bundle = new Bundle();
            bundle.putString("value", value);
            message.setData(bundle);
            mClient.sendMessage(message);
        } else if (key == VrBase.MESSAGE_KEY_ACTIVITY_RESULT_CALLBACK) {
            try {
                Message msg = intent.getParcelableExtra("value");
                callBackClient(msg);
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        } else if (key == VrBase.MESSAGE_KEY_DIG_UPLOAD) {
            Message message = Message.obtain();
            message.what = key;
            Bundle bundle = new Bundle();
            // Copying every extra means doDig on the other side reads the same digId, command,
            // data, client_time, roomId and actions keys.
            bundle.putAll(intent.getExtras());
            message.setData(bundle);
            mClient.sendMessage(message);
        } else if (key == VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS) {
            // The voice-report settings from the keep-alive's ws_config, for the RTC reports.
            Message msg = intent.getParcelableExtra("value");
            DigUtil.setRtcReportLongLiveSet(msg.getData());
        }
    }

    @Override
    public void onReceiveMessage(Message message) {
        if (message == null) {
            return;
        }
        // The finish message closes VR through the JS bridge callback; when no bridge callback is
        // set, the message is ignored.
        if (message.what == VrBase.MESSAGE_KEY_CALL_BACK_RECEIVER_FINISH) {
            if (VrBase.getVrJsBridgeCallBack() != null) {
                VrBase.getVrJsBridgeCallBack().onExitVr();
            }
        }
    }

    @Override
    public Message onReceiveMessageWithReturn(Message message) {
        VrLog.log("onReceiveMessageWithReturn: " + (message != null ? message.what : null));
        // Only codes greater than MESSAGE_KEY_CALL_BACK are processed, and anything else, null
        // included, gets null. The processor can answer twice: its returned Message is the direct
        // reply, and any later message passed to the callback goes to every listener.
        if (message != null && message.what > VrBase.MESSAGE_KEY_CALL_BACK) {
            Message msg = ClientMessageProcessor.processMessageFromClient(message, new OnHandlerActionListener.CallBack() {
                @Override
                public void back(Message backMsg) {
                    callBackClient(backMsg);
                }
            }, this);
            return msg;
        }
        return null;
    }

    @Override
    public void onConnected(boolean first) {
        VrLog.log("connected WebViewInProcessService ~");
        if (mClient != null){
            // Runs on every onConnected call, whether first is true or not, so
            // WebViewInProcessService receives the static config again after a reconnect.
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_INIT_CONFIG, VrBase.getStaticStr());
            mClient.sendMessage(message);
        }

    }

    @Override
    public void onDisconnected(boolean first) {
        VrLog.log("disconnected WebViewInProcessService ~");

    }

    @Override
    public void onConnectDied() {
        VrLog.log("died WebViewInProcessService ~");

    }


    /**
     * 监听VR自己的关闭事件
     */
    private class VrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg;
            if (mClient != null) {
                // The close action travels as the message value packed by fillMsg, which
                // WebViewInProcessService reads back with getMsgVal.
                msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_RECEIVER_DIV, "com.rs.vr.close_activity");
                mClient.sendMessage(msg);
            }
        }
    }
}
