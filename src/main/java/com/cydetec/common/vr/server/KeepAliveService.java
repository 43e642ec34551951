/*
 * Keeps one WebSocket session alive through WebSocketManager and sends every outgoing report
 * through a private handler thread. Callers first run init, whose callback fires once that
 * thread's looper exists; until then most entry points only log and return. Each record, log or
 * upload method turns a command into a String and either posts it as SERVICE_ACTION_SEND_MESSAGE
 * or, while the status is not Connected, parks the Message in mDelayMessages. When the manager
 * reports a connection, onConnect hands the result to the main thread, which reads the server's ws
 * config, broadcasts the voice settings, restarts the ping loop and flushes the parked messages in
 * order. The ping loop also drives reconnects on failure, spaced by mRetryCount.
 */
package com.cydetec.common.vr.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.ExtraDataBean;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.keep.ActionCommand;
import com.cydetec.common.vr.net.keep.BridgeCommand;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.net.keep.CommandResult;
import com.cydetec.common.vr.net.keep.ConnectionHandler;
import com.cydetec.common.vr.net.keep.ConnectionStatus;
import com.cydetec.common.vr.net.keep.DigCommand;
import com.cydetec.common.vr.net.keep.ExceptionCommand;
import com.cydetec.common.vr.net.keep.JsCommand;
import com.cydetec.common.vr.net.keep.LogCommand;
import com.cydetec.common.vr.net.keep.SystemInfoCommand;
import com.cydetec.common.vr.net.keep.VoiceQualityCommand;
import com.cydetec.common.vr.net.keep.VoiceVolumeCommand;
import com.cydetec.common.vr.net.keep.WebSocketManager;
import com.cydetec.common.vr.util.BatteryUtil;
import com.cydetec.common.vr.util.InternetUtil;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.NetQualityUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Single process-wide instance from getInstance; it passes itself to WebSocketManager.connect as
 * the ConnectionHandler, and of those callbacks only onConnect does any work.
 */
public class KeepAliveService implements ConnectionHandler {

    public static final String TAG = "KeepAliveService";

    /**
     * Message codes for ServiceHandler on the service thread; START and SEND_MESSAGE expect a
     * String in obj (the URL or a command's text), while STOP and RECONNECT carry nothing.
     */
    public static final int SERVICE_ACTION_START = 10000;
    public static final int SERVICE_ACTION_STOP = 10001;
    public static final int SERVICE_ACTION_SEND_MESSAGE = 10002;
    public static final int SERVICE_ACTION_RECONNECT = 10003;

    /**
     * Only ever sent to mMainHandler, so its value need not differ from the SERVICE_ACTION codes.
     */
    private static final int ON_CONNECT = 1;
    /**
     * Marks the ping loop's ticks on the service handler.
     */
    private static final Object PING_LOOP = new Object();

    /**
     * Bound to the main looper when the singleton is built, so connect results, and the config
     * fields they set, are handled on the main thread.
     */
    private Handler mMainHandler = new MainHandler(Looper.getMainLooper());

    //存放连接未就绪时待发送的消息，部分入口最多保留200条
    private List<Message> mDelayMessages = new CopyOnWriteArrayList<>();
    //连接失败时，每次重连前等待的轮询次数
    private static final int[] mRetryCount = {1, 2, 4, 6, 8, 10};
    /**
     * Index into mRetryCount for the next reconnect gap. Every Connected ping tick resets it to 0,
     * and each reconnect advances it. Once it reaches 6, a Failure tick stops rescheduling, so the
     * loop gives up after six reconnect attempts.
     */
    private volatile int mCur = 0;
    /**
     * Session life in seconds from app_ws_life_cycle. It stays 0 until a connect result carries a
     * ws config, so delayStop() then waits 1 s.
     */
    private int mLifeCycleTimer = 0;

    private HandlerThread mHandlerThread;
    /**
     * Built on the service thread once its looper is prepared; it is null until then, and the
     * entry points' guards check exactly that.
     */
    private ServiceHandler mServiceHandler;

    /**
     * Last URL given to start, kept for getWsUrl; the connect itself uses the copy carried in the
     * START message.
     */
    private String mWsUrl;
    private String mConnectionId;
    /**
     * 网络质量检测地址
     */
    private String mNetCheckLink = null;
    /**
     * 语音通话质量信息是否上报
     */
    private boolean mVoiceRateEnable;
    /**
     * 语音音量信息是否上报
     */
    private boolean mVoiceVolumeEnable;
    /**
     * 语音音量信息上报时间间隔
     */
    private int mVoiceVolumeInterval;

    private KeepAliveService() {
    }

    /**
     * Null until the first connect result with data arrives.
     */
    public String getConnectionId() {
        return mConnectionId;
    }

    private static class Holder {
        /**
         * The JVM runs this initializer once, on the first getInstance call.
         */
        private static KeepAliveService instance = new KeepAliveService();
    }

    /**
     * Starts the service thread. The wrapper callback binds mServiceHandler to that thread's
     * looper before calling the caller's callback, so by the time onThreadOk runs (on the service
     * thread, not the caller's), the other methods can post work.
     */
    public void init(final ServiceThreadCallBack serviceThreadCallBack) {
        mHandlerThread = new ServiceHandlerThread(TAG, new ServiceThreadCallBack() {
            @Override
            public void onThreadOk() {
                mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
                if (serviceThreadCallBack != null) {
                    serviceThreadCallBack.onThreadOk();
                }
            }
        });
        mHandlerThread.start();
    }

    public String getWsUrl() {
        return mWsUrl;
    }

    /**
     * Only records the URL and queues the connect; the outcome arrives later through onConnect.
     */
    public void start(String wsUrl) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        mWsUrl = wsUrl;
        Message message = Message.obtain();
        message.what = SERVICE_ACTION_START;
        message.obj = wsUrl;
        mServiceHandler.sendMessage(message);
    }

    /**
     * Queued behind any sends already posted to the service thread, so they go out before the
     * close; the handler ignores it while already Closing or Closed.
     */
    public void stop() {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        Message message = Message.obtain();
        message.what = SERVICE_ACTION_STOP;
        mServiceHandler.sendMessage(message);
    }

    /**
     * Also posted by the ping loop on Failure ticks.
     */
    public void reConnect() {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        Message message = Message.obtain();
        message.what = SERVICE_ACTION_RECONNECT;
        mServiceHandler.sendMessage(message);
    }

    private Runnable mDelayStopRunnable = null;

    /**
     * Stops one second after the server's life cycle; for example, app_ws_life_cycle 30 gives a 31
     * s delay.
     */
    public void delayStop() {
        delayStop(mLifeCycleTimer + 1);
    }

    /**
     * Handler.removeCallbacks drops every pending posting of the shared runnable, so one call
     * cancels all earlier delayStop requests.
     */
    public void clearDelayStop() {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        if (mDelayStopRunnable != null) {
            mServiceHandler.removeCallbacks(mDelayStopRunnable);
        }
    }

    public void delayStop(final int delay) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        VrLog.log("delayStop delay: " + delay);
        // The runnable is built on the first call only and then reused, which is what lets
        // clearDelayStop find it; its log text keeps the delay of that first call.
        if (mDelayStopRunnable == null) {
            mDelayStopRunnable = new Runnable() {
                @Override
                public void run() {
                    VrLog.log("delayStop delay: " + delay + "s ok");
                    stop();
                }
            };
        }
        // delay is in seconds, but postDelayed takes milliseconds.
        mServiceHandler.postDelayed(mDelayStopRunnable, delay * 1000);
    }

    /**
     * Reports a webview action, with jumpUrl as the extra key. While disconnected it queues with
     * no 200-entry cap, unlike the exception, bridge, JS and voice reporters.
     */
    public void recordAction(int action, String jumpUrl) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        Message message = Message.obtain();
        message.what = SERVICE_ACTION_SEND_MESSAGE;
        ActionCommand actionCommand = ActionCommand.newBuilder()
                .event("webview")
                .data(ActionCommand.ActionData
                        .newBuilder()
                        .action(action)
                        .extra(ExtraDataBean.newBuilder()
                                .key(jumpUrl)
                                .build())
                        .build())
                .build();
        message.obj = actionCommand.toString();

        if (!isWebSocketAlive()) {
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size() + " is added to delayMessages");
            return;
        }

        mServiceHandler.sendMessage(message);
    }

    /**
     * Sends a structured log entry; like recordAction, it queues without the 200-entry cap while
     * disconnected.
     */
    public void logAction(String requestId,
                          String appid,
                          String schemeUri,
                          String roomCode,
                          String userId,
                          String ticket,
                          int timestamp,
                          String summary,
                          String info) {
        Message message = Message.obtain();
        message.what = SERVICE_ACTION_SEND_MESSAGE;
        LogCommand logCommand = LogCommand.newBuilder()
                .requestId(requestId)
                .appId(appid)
                .scheme(schemeUri)
                .roomCode(roomCode)
                .userId(userId)
                .ticket(ticket)
                .timeStamp(timestamp)
                .summary(summary)
                .info(info)
                .build();
        message.obj = logCommand.toString();

        if (!isWebSocketAlive()) {
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size() + " is added to delayMessages");
            return;
        }

        mServiceHandler.sendMessage(message);
    }

    /**
     * Shorthand for digAction with the event name rtc.
     */
    public void digRtc(String digId, Map<String, String> actions) {
        digAction("rtc", digId, actions);
    }

    public void digAction(String command, String digId, Map<String, String> actions) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        if (actions == null) {
            VrLog.log("webSocket digAction actions == null");
            return;
        }
        // Writes into the caller's own map, replacing any digId already there, before the map is
        // copied into the JSONObject.
        actions.put("digId", digId);
        Message message = Message.obtain();
        message.what = SERVICE_ACTION_SEND_MESSAGE;
        DigCommand digCommand = DigCommand.newBuilder()
                .event(command)
                .data(new JSONObject(actions))
                .build();
        message.obj = digCommand.toString();

        if (!isWebSocketAlive()) {
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size() + " is added to delayMessages");
            return;
        }

        mServiceHandler.sendMessage(message);
    }

    /**
     * Generic path for a prepared Message: it is queued without a cap while the status is not
     * Connected, and otherwise posted to the service thread.
     */
    public void sendMessage(Message message) {
        if (!isWebSocketAlive()) {
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }
        mServiceHandler.sendMessage(message);
    }

    /**
     * Drains mDelayMessages oldest first, posting each to the service thread and then removing it,
     * and recursing until the list is empty; entries other threads add during the drain are sent
     * too. It does not check the status, and it is called from handleMainMessage after each
     * connect result.
     */
    public void processDelayMessage() {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null.. no way");
            return;
        }
        if (mDelayMessages.size() == 0) {
            return;
        }
        // CopyOnWriteArrayList lets other threads add while this reads index 0; remove(Object)
        // then deletes that exact Message, because Message keeps identity equality.
        Message message = mDelayMessages.get(0);
        mServiceHandler.sendMessage(message);
        mDelayMessages.remove(message);

        processDelayMessage();
    }

    public static KeepAliveService getInstance() {
        return Holder.instance;
    }

    /**
     * One tick of the ping loop. It posts a runnable tagged with PING_LOOP to run loopTime seconds
     * from now, and each tick that continues the loop posts the next one. times counts the Failure
     * ticks since the last reconnect.
     */
    public void loopMessage(final int loopTime, final int times) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        try {
            mServiceHandler.postAtTime(new Runnable() {
                @Override
                public void run() {

                    // Init, Closing and Closed end the loop without rescheduling, as does any
                    // status that the Connected and Failure branches below do not match; a later
                    // connect result starts a new chain.
                    ConnectionStatus status = WebSocketManager.getInstance().getStatus();
                    if (status == ConnectionStatus.Init || status == ConnectionStatus.Closing
                            || status == ConnectionStatus.Closed) {
                        VrLog.log("loopMessage status ~ " + status);
                        return;
                    }
                    // A healthy tick clears the retry index, sends a ping carrying network speed,
                    // network type, battery and memory figures, runs the network check against the
                    // configured link and restarts the count at 0.
                    if (status == ConnectionStatus.Connected) {
                        mCur = 0;
                        Message message = Message.obtain();
                        message.what = SERVICE_ACTION_SEND_MESSAGE;

                        // 获取用于心跳的终端状态信息

                        SystemInfoCommand systemInfoCommand = SystemInfoCommand.newBuilder()
                                .event("ping")
                                .data(SystemInfoCommand.DataBean.newBuilder()
                                        .net_quality(SystemInfoCommand.DataBean.NetQualityBean.newBuilder()
                                                .score(NetQualityUtils.getDownSpeed())
                                                .build())
                                        .net_type(SystemInfoCommand.DataBean.NetTypeBean.newBuilder()
                                                .type(InternetUtil.getNetworkState())
                                                .build())
                                        .battery(SystemInfoCommand.DataBean.BatteryBean.newBuilder()
                                                .leave(BatteryUtil.batteryLevel())
                                                .build())
                                        .memory(SystemInfoCommand.DataBean.MemoryBean.newBuilder()
                                                .leave(MemoryUtils.getMemoryLeft())
                                                .used(MemoryUtils.getMemoryInfo())
                                                .build())
                                        .build()).build();

                        message.obj = systemInfoCommand.toString();

                        sendMessage(message);
                        NetQualityUtils.netCheck(mNetCheckLink);
                        loopMessage(loopTime, 0);
                    } else if (status == ConnectionStatus.Failure) {

                        // Failure ticks count up in times until they reach the current gap; then
                        // one reconnect is posted and the count restarts. With a 5 s interval,
                        // reconnects fall 5, 10, 20, 30, 40 and 50 s apart (1, 2, 4, 6, 8 and 10
                        // ticks); after the sixth, mCur is 6 and the chain ends.
                        if (mRetryCount.length > mCur) {

                            int count = mRetryCount[mCur];
                            int newTimes = times + 1;
                            if (newTimes == count) {
                                reConnect();
                                mCur++;
                                newTimes = 0;
                            }

                            loopMessage(loopTime, newTimes);

                        }
                    }
                }
            }, PING_LOOP, SystemClock.uptimeMillis() + loopTime * 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the service thread and is the only caller of WebSocketManager's connect, send, close
     * and reConnect, so these run one at a time in posting order.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            VrLog.log("webSocket handleMessage: " + msg.what + " :" + msg.obj);
            switch (msg.what) {
                case SERVICE_ACTION_START:
                    String url = (String) msg.obj;
                    WebSocketManager.getInstance().connect(url, KeepAliveService.getInstance());
                    break;
                case SERVICE_ACTION_SEND_MESSAGE:
                    String message = (String) msg.obj;
                    WebSocketManager.getInstance().send(message);
                    break;
                case SERVICE_ACTION_STOP:

                    // 已经处于关闭中或已关闭时不再关闭
                    if (WebSocketManager.getInstance().getStatus() == ConnectionStatus.Closed
                            || WebSocketManager.getInstance().getStatus() == ConnectionStatus.Closing) {
                        break;
                    }
                    WebSocketManager.getInstance().close();
                    break;
                case SERVICE_ACTION_RECONNECT:
                    WebSocketManager.getInstance().reConnect();
                    break;
            }
        }
    }

    /**
     * Only Connected counts; every other status makes the record and upload methods queue or drop
     * their message.
     */
    public boolean isWebSocketAlive() {
        return WebSocketManager.getInstance().getStatus() == ConnectionStatus.Connected;
    }

    /**
     * The result is handed to the main thread. Without a service thread it returns early, since
     * handleMainMessage needs that handler for the ping loop.
     */
    @Override
    public void onConnect(CommandResult data) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        Message message = Message.obtain();
        message.what = ON_CONNECT;
        message.obj = data;
        mMainHandler.sendMessage(message);
    }

    @Override
    public void onMessage(CommandResult data) {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onClosed() {
    }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleMainMessage(msg);
        }
    }

    //通过本地广播通知语音上报配置变化
    private void sendBroadToConfigChange() {
        // The in-process context and action take priority. Only when that context is null does it
        // fall back to VrBase's context and WebViewServer.ACTION, and if that context is null too,
        // nothing is broadcast.
        Context context = VrBaseInProcess.getApplicationContext();
        String ACTION = WebViewInProcessService.ACTION;
        if (context == null) {
            context = VrBase.getApplicationContext();
            ACTION = WebViewServer.ACTION;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra("key", VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS);
        // The same key goes in the intent extra and in the Message, whose Bundle carries the three
        // voice settings under fixed names that receivers must read back.
        Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS);
        Bundle bundle = new Bundle();
        bundle.putBoolean("VoiceRateEnable", mVoiceRateEnable);
        bundle.putInt("VoiceVolumeInterval", mVoiceVolumeInterval);
        bundle.putBoolean("VoiceVolumeEnable", mVoiceVolumeEnable);
        message.setData(bundle);
        intent.putExtra("value", message);
        if (context != null) {
            VrLog.log("broadcast insertEvent: " + Thread.currentThread());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Applies a connect result on the main thread. A result without data changes nothing, and one
     * without ws config sets only the connection id, leaving the old settings and ping loop as
     * they were; either way the queued messages are still flushed.
     */
    private void handleMainMessage(Message msg) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        switch (msg.what) {
            case ON_CONNECT:
                CommandResult result = (CommandResult) msg.obj;
                if (result.getData() != null) {
                    mConnectionId = result.getData().getConnection_id();
                    if (result.getData().getWs_config() != null) {
                        mLifeCycleTimer = result.getData().getWs_config().getApp_ws_life_cycle();
                        mNetCheckLink = result.getData().getWs_config().getCdn_file_link();
                        mVoiceRateEnable = result.getData().getWs_config().isVoice_rate_enable();
                        mVoiceVolumeEnable = result.getData().getWs_config().isVoice_volume_enable();
                        mVoiceVolumeInterval = result.getData().getWs_config().getVoice_volume_interval();
                        sendBroadToConfigChange();
                        // After a reconnect the loop that retried is still running: this one
                        // replaces it, so that one ping goes out each interval.
                        mServiceHandler.removeCallbacksAndMessages(PING_LOOP);
                        // ping_interval is in seconds, because loopMessage multiplies it by 1000.
                        loopMessage(result.getData().getWs_config().getPing_interval(), 0);
                    }
                }
                // Flushed on every connect result, whether or not it carried data.
                processDelayMessage();
                break;
        }
    }

    /**
     * A null or empty desc is sent as an empty string. While disconnected, the message is queued
     * only if fewer than 200 are waiting; otherwise this newest report is discarded and the queue
     * is left as it is.
     */
    public void recordException(String action, String event, String desc) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }

        Message message = new Message();
        message.what = SERVICE_ACTION_SEND_MESSAGE;
        ExceptionCommand exceptionCommand = ExceptionCommand.newBuilder()
                .event(action)
                .data(ExceptionCommand.ExceptionData.newBuilder()
                        .action(event)
                        .desc(desc)
                        .build())
                .build();
        message.obj = exceptionCommand.toString();

        if (!isWebSocketAlive()) {

            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + message.obj);
                return;
            }
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }

        VrLog.log("webSocket recordException what:" + message.what + " obj: " + message.obj);
        mServiceHandler.sendMessage(message);
    }


    /**
     * Same queue rule as recordException: a full queue drops the new bridge report, and desc is
     * passed through unchanged.
     */
    public void recordBridge(String type, String desc) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        Message message = new Message();
        message.what = SERVICE_ACTION_SEND_MESSAGE;
        BridgeCommand bridgeCommand = BridgeCommand.newBuilder()
                .event("jsbridge")
                .data(BridgeCommand.BridgeData.newBuilder()
                        .type(type)
                        .desc(desc)
                        .build())
                .build();
        message.obj = bridgeCommand.toString();

        if (!isWebSocketAlive()) {

            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + message.obj);
                return;
            }
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }

        VrLog.log("webSocket recordBridge what:" + message.what + " obj: " + message.obj);
        mServiceHandler.sendMessage(message);
    }


    /**
     * Event and data come from the URI's query string: an empty or missing event becomes jsupload,
     * and missing data becomes an empty string. For example, ?event=&data=x sends event jsupload
     * with data x. A null URI is ignored.
     */
    public void recordDigForJs(Uri uri) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        if (uri == null) {
            return;
        }

        String event = uri.getQueryParameter("event");
        String data = uri.getQueryParameter("data");

        if (TextUtils.isEmpty(event)) {
            event = "jsupload";
        }

        if (TextUtils.isEmpty(data)) {
            data = "";
        }

        Message message = new Message();
        message.what = SERVICE_ACTION_SEND_MESSAGE;
        JsCommand jsCommand = JsCommand.JsCommandBuilder.aJsCommand()
                .withEvent(event)
                .withData(data)
                .build();
        message.obj = jsCommand.toString();

        if (!isWebSocketAlive()) {

            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + message.obj);
                return;
            }
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }

        VrLog.log("webSocket recordDigForJs what:" + message.what + " obj: " + message.obj);
        mServiceHandler.sendMessage(message);
    }

    /**
     * The 200 limit counts every queued message, including those added by the uncapped paths,
     * which can leave the capped reporters no room.
     */
    private boolean checkDelayIsMax() {
        if (mDelayMessages != null && mDelayMessages.size() >= 200) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only UPLOAD_VOICE_RATE is sent as a voice rate; any other command value is treated as a
     * volume report. Both flags stay false until a connect result with ws config enables them, and
     * a disabled report returns before it is queued, so nothing is kept for later.
     */
    public void uploadMessage(int command, String data, int roomId, String clientTime) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }

        VrLog.log("webSocket uploadMessage for rtc command:" + command + " data: " + data + " roomId: " + roomId);
        Message message = new Message();
        message.what = SERVICE_ACTION_SEND_MESSAGE;
        String commandText = "";

        if (command == Command.UPLOAD_VOICE_RATE.getVal()) {
            if (!mVoiceRateEnable) {
                return;
            }
            VoiceQualityCommand voiceQualityCommand = VoiceQualityCommand.newBuilder()
                    .event("live_voice_rate")
                    .clientTime(clientTime)
                    .data(VoiceQualityCommand.VoiceQualityData.newBuilder()
                            .roomId(roomId)
                            .rate(data)
                            .build())
                    .build();
            commandText = voiceQualityCommand.toString();
        } else {
            if (!mVoiceVolumeEnable) {
                return;
            }
            VoiceVolumeCommand voiceVolumeCommand = VoiceVolumeCommand.newBuilder()
                    .event("live_voice_volume")
                    .clientTime(clientTime)
                    .data(VoiceVolumeCommand.VoiceVolumeData.newBuilder()
                            .roomId(roomId)
                            .volume(data)
                            .build())
                    .build();
            commandText = voiceVolumeCommand.toString();
        }

        message.obj = commandText;

        if (!isWebSocketAlive()) {

            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + message.obj);
                return;
            }
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }

        VrLog.log("webSocket recordBridge what:" + message.what + " obj: " + message.obj);
        mServiceHandler.sendMessage(message);
    }

    /**
     * Fired once the service thread's looper is ready, and run on that thread.
     */
    public interface ServiceThreadCallBack {
        void onThreadOk();
    }

    /**
     * onLooperPrepared runs on the new thread before its loop starts, which is the point where
     * mServiceHandler can be bound to the looper.
     */
    private class ServiceHandlerThread extends HandlerThread {
        private final ServiceThreadCallBack mServiceThreadCallBack;

        public ServiceHandlerThread(String name, ServiceThreadCallBack serviceThreadCallBack) {
            super(name);
            mServiceThreadCallBack = serviceThreadCallBack;
        }

        @Override
        protected void onLooperPrepared() {
            if (mServiceThreadCallBack != null) {
                mServiceThreadCallBack.onThreadOk();
            }
        }
    }
}
