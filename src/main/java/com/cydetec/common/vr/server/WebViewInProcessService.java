/*
 * Receives messages forwarded from WebViewServer and carries them out: it loads the cache and
 * static config, re-broadcasts close actions locally, and hands tracking uploads to
 * KeepAliveService. onCreate initializes the video cache and connects a ClientInProcess to
 * WebViewServer, which sends MESSAGE_KEY_INIT_CONFIG once it is connected. Messages arrive by two
 * paths: over the binder into onReceiveMessage, and as local broadcasts on ACTION into onReceive,
 * where the "key" extra picks the branch. Dig uploads reach doDig by either path. onDestroy
 * disconnects from WebViewServer and stops KeepAliveService.
 */
package com.cydetec.common.vr.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.client.ClientInProcess;
import com.cydetec.common.vr.client.Connector;
import com.cydetec.common.vr.client.VrActivityForResult;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.ProcessUtils;
import com.cydetec.common.vr.util.VideoCacheUtils;

import java.util.Map;

public class WebViewInProcessService extends ServerInProcess implements Connector.ConnectListener {

    /**
     * The class name doubles as the local broadcast action, so a sender reaches this service's
     * onReceive with an intent whose action is this string.
     */
    public static final String ACTION = WebViewInProcessService.class.getName();

    @Override
    protected String messageAction() {
        return ACTION;
    }

    private Connector.ClientConnector mClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast whose key matches none of the branches below is ignored.
        int key = intent.getIntExtra("key", 0);
        if (key == VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL) {
            // Every extra of the broadcast is copied to the activity, plus "what" set to the key.
            // With REORDER_TO_FRONT, an existing instance of the activity is brought forward
            // instead of a new one being stacked.
            Intent forCamera = new Intent(this, VrActivityForResult.class);
            forCamera.putExtras(intent.getExtras());
            forCamera.putExtra("what", key);
            forCamera.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(forCamera);
        } else if (key == VrBase.MESSAGE_KEY_DIG_UPLOAD) {
            Bundle digInfo = intent.getExtras();
            doDig(digInfo);
        } else if (key == VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS) {
            try {
                // The value is a Message parcelled into the intent and is pushed unchanged to
                // every bound listener. A failure while reading it is printed and the broadcast is
                // dropped.
                Message msg = intent.getParcelableExtra("value");
                callBackClient(msg);
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
    }


    /**
     * A null bundle is a no-op. Only the two voice commands upload; any other command, including a
     * missing one (0), is an RTC tracking event (DigUtil's) and goes to digRtc.
     */
    private void doDig(Bundle digInfo) {
        if (digInfo != null) {
            String userId = digInfo.getString("digId");
            int command = digInfo.getInt("command", 0);
            if (command == (Command.UPLOAD_VOICE_RATE.getVal()) || command == (Command.UPLOAD_VOICE_VOLUME.getVal())) {
                String data = digInfo.getString("data");
                String time = digInfo.getString("client_time");
                // DigUtil sends the room id as a String; a missing one reads as 0.
                int roomId = Integer.parseInt(digInfo.getString("roomId", "0"));
                // For example, a voice-volume upload whose roomId is "12" calls
                // uploadMessage(command, data, 12, time) with the bundle's data and client_time
                // strings.
                KeepAliveService.getInstance().uploadMessage(command, data, roomId, time);
            } else {
                // actions is read from the bundle as a raw Map. If the key is missing, null is
                // passed on to digRtc as is.
                Map actions = (Map) digInfo.get("actions");
                KeepAliveService.getInstance().digRtc(userId, actions);
            }
        }
    }

    @Override
    public void onCreate() {
        // super.onCreate registers the local receiver on ACTION before the video cache and the
        // client are set up.
        super.onCreate();
        // 本地缓存
        VideoCacheUtils.get().init(this);
        // 连接初始化
        mClient = new ClientInProcess(this) {
            @Override
            public void onReceiveMessageFromServer(Message msg) {

            }
        }.connect(WebViewServer.class, this).keepConnect(false);
    }

    @Override
    public void onReceiveMessage(Message message) {
        VrLog.log("onReceiveMessage: " + message.what);

        // Three steps run in this order: the config string is stored, then loaded into the cache
        // interceptor, and then the panoramas are cached.
        if (message.what == VrBase.MESSAGE_KEY_SET_CACHE) {
            // 缓存文件列表
            String webViewConfig = message.getData().getString("value");
            VrBaseInProcess.setVrWebviewCache(webViewConfig);
            WebViewCacheInterceptorInst.getInstance().initConfig(webViewConfig, getApplicationContext());
            WebViewCacheInterceptorInst.getInstance().cachePanoramas();
        } else if (message.what == VrBase.MESSAGE_KEY_CALL_BACK_RECEIVER_DIV && ProcessUtils.isVrProcess(this)) {
            String value = MessageUtils.getMsgVal(message);
            // The received string becomes the broadcast action, so WebViewServer's close action is
            // re-sent here as a local broadcast, for the VR process; in WebViewServer's own process
            // the page heard it already (and WebViewServer would hear it again, without end).
            Intent intent = new Intent(value);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else if (message.what == VrBase.MESSAGE_KEY_INIT_CONFIG) {
            // WebViewServer sends its static string on every connect; it is stored before the VR
            // cache is initialized.
            String value = MessageUtils.getMsgVal(message);
            VrBaseInProcess.setStaticData(value);
            VrBaseInProcess.initVrCache(getApplicationContext());
        } else if (message.what == VrBase.MESSAGE_KEY_DIG_UPLOAD) {
            Bundle bundle = message.getData();
            doDig(bundle);
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects before super.onDestroy removes the ACTION receiver; KeepAliveService is
        // stopped last.
        mClient.unConnect(true);
        mClient = null;
        super.onDestroy();
        KeepAliveService.getInstance().stop();
    }

    @Override
    public void onConnected(boolean first) {
        VrLog.log("onConnected WebViewServer ~");
    }

    @Override
    public void onDisconnected(boolean first) {

    }

    @Override
    public void onConnectDied() {

    }

    @Override
    public Message onReceiveMessageWithReturn(Message message) {
        // No message sent to this service expects a reply, so callers always get null.
        return null;
    }

}
