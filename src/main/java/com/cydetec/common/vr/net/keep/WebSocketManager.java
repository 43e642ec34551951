/*
 * Holds the single WebSocket of the keep-alive channel, opened on an OkHttp client whose cookie
 * jar shares HttpManager's cookie store and adds the current access token. connect opens a socket
 * and stores the handler. OkHttp then calls back onOpen, onMessage, onClosing, onClosed and
 * onFailure, which update mStatus and pass parsed CommandResult objects to the handler. A
 * read-write lock guards the socket reference: connect and reConnect take the write lock to
 * replace it, while send, close and cancel take the read lock to use it. Status goes from Init to
 * Connecting, Open and Connected on the CONNECT reply, then to Closing, Closed or Failure.
 */
package com.cydetec.common.vr.net.keep;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.net.api.HttpManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.networkbench.agent.impl.okhttp3.websocket.NBSWebSocketListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

@NBSInstrumented
public class WebSocketManager extends NBSWebSocketListener implements KeepAliveConnection {
    private static final String TAG = "WebSocketManager";
    /**
     * Normal-closure status code of the WebSocket protocol, sent by close.
     */
    private static final int CLOSE_CODE = 1000;
    private WebSocket mWebSocket;
    private OkHttpClient mClient;
    private ConnectionHandler mConnectionHandler;
    private ReadWriteLock mLock = new ReentrantReadWriteLock();
    /**
     * Volatile because OkHttp callbacks write it on their own threads while getStatus reads it
     * without the lock.
     */
    private volatile ConnectionStatus mStatus = ConnectionStatus.Init;
    /**
     * Sent as a request header by connect, so setSource affects only later connect calls;
     * reConnect reuses the old request and its header.
     */
    private String source = "realsee_vr";

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Holder's field is created when Holder is first loaded, which is the first call here, and the
     * JVM runs that initialization once even when several threads call at the same time.
     */
    public static WebSocketManager getInstance() {
        return Holder.instance;
    }

    private WebSocketManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // The whole response list is stored under the request's top private
                        // domain, the key loadForRequest reads.
                        Map<String, List<Cookie>> store = HttpManager.getInstance().getCookieStore();
                        // Each save replaces the earlier list for that domain instead of merging,
                        // so cookies missing from the latest response are dropped.
                        store.put(url.topPrivateDomain(), cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        Map<String, List<Cookie>> cookieHashMap = HttpManager.getInstance().getCookieStore();
                        // The lookup uses the top private domain. For example, a request to
                        // a.b.example.com reads the key example.com, where responses from any host
                        // under example.com stored their cookies.
                        List<Cookie> cookies = cookieHashMap.get(url.topPrivateDomain());
                        if (cookies == null)
                            cookies = new ArrayList<>();
                        // Works on a copy so that removing the old token and adding the new one
                        // never touch the list stored by saveFromResponse.
                        List<Cookie> newCookies = new ArrayList<>();
                        newCookies.addAll(cookies);
                        // Drops any stored cydetec_token so the current access token replaces it.
                        // With an empty access token, the request goes out with no token at all.
                        Iterator<Cookie> it = newCookies.iterator();
                        while (it.hasNext()) {
                            Cookie item = it.next();
                            if (item.name().equals("cydetec_token")) {
                                it.remove();
                            }
                        }
                        Cookie.Builder cookieBuilder = new Cookie.Builder();
                        String accessToken = VrBaseInProcess.getAccessToken();
                        if (!TextUtils.isEmpty(accessToken)) {
                            newCookies.add(cookieBuilder.domain(url.topPrivateDomain()).
                                    path("/").
                                    name("cydetec_token").
                                    value(accessToken).build());
                        }
                        // Writes the adjusted list back, so the store also holds the current token
                        // cookie for later lookups.
                        cookieHashMap.put(url.topPrivateDomain(), newCookies);
                        return newCookies;
                    }
                });
        mClient = NBSOkHttp3Instrumentation.builderInit(builder);
    }

    @Override
    public void connect(String url, ConnectionHandler connectionHandler) {
        // Write lock, so no send, close or cancel can use mWebSocket while it is being replaced.
        mLock.writeLock().lock();
        try {
            Request request = new Request.Builder().
                    header("User-Agent", VrBaseInProcess.geUserAgent()).
                    header("Realsee-VR-Source", source).
                    url(url).build();
            VrLog.log("webSocket UA: " + VrBaseInProcess.geUserAgent());
            //连接
            mWebSocket = NBSOkHttp3Instrumentation.newWebSocket(mClient, request, this);
            mStatus = ConnectionStatus.Connecting;
            mConnectionHandler = connectionHandler;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public void reConnect() {
        mLock.writeLock().lock();
        try {
            // Reopens with the last socket's request, so the URL and headers come from the last
            // connect; it does nothing before the first connect and leaves mStatus and the handler
            // unchanged.
            if (mWebSocket != null) {
                Request request = mWebSocket.request();
                mWebSocket = NBSOkHttp3Instrumentation.newWebSocket(mClient, request, this);
            }
        } finally {
            mLock.writeLock().unlock();
        }

    }

    @Override
    public void cancel() {
        // Read lock only, because these methods just read mWebSocket; several can run at once
        // while connect or reConnect waits.
        mLock.readLock().lock();
        try {
            if (mWebSocket != null) {
                // Drops the connection at once without a close handshake, and leaves mStatus as it
                // is here.
                mWebSocket.cancel();
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void close() {
        mLock.readLock().lock();
        try {
            if (mWebSocket != null) {
                //断开webSocket连接
                mWebSocket.close(CLOSE_CODE, null);
                // Set before the server answers, so a failure reported afterwards keeps Closed
                // instead of Failure.
                mStatus = ConnectionStatus.Closed;
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void send(String command) {
        mLock.readLock().lock();
        try {
            if (mWebSocket != null) {
                // False when OkHttp did not queue the message, for example after the socket began
                // closing; the result is only logged.
                boolean result = mWebSocket.send(command);
                VrLog.log("webSocket send message: " + command + " result: " + result);
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        VrLog.log("webSocket onOpen ~~~~~");
        mStatus = ConnectionStatus.Open;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        VrLog.log("webSocket onMessage ~~~~~" + text);
        // Null or empty frames are ignored and never reach the handler.
        if (TextUtils.isEmpty(text))
            return;
        CommandResult result = new Gson().fromJson(text, CommandResult.class);
        // fromJson can return null, for example for whitespace-only text or the literal null.
        if (result == null) {
            return;
        }
        handlerResult(result);
    }

    private void handlerResult(CommandResult result) {
        // A reply whose command number equals CONNECT's marks the link Connected and goes to
        // onConnect; every other reply goes to onMessage.
        if (result.getCommand() == Command.CONNECT.getVal().intValue()) {
            mStatus = ConnectionStatus.Connected;
            if (mConnectionHandler != null) {
                mConnectionHandler.onConnect(result);
            }
        } else {
            if (mConnectionHandler != null) {
                mConnectionHandler.onMessage(result);
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        // Binary frames are only logged and never reach the handler.
        VrLog.log("webSocket onMessage ~~~~~ByteString: " + bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        VrLog.log("webSocket onClosing ~~~~~code: " + code);
        mStatus = ConnectionStatus.Closing;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        VrLog.log("webSocket onClosed ~~~~~code: " + code);
        mStatus = ConnectionStatus.Closed;
        if (mConnectionHandler != null) {
            mConnectionHandler.onClosed();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        VrLog.log("webSocket onFailure ~~~~~t: " + t.getMessage());
        //只有不是主动关闭才修改状态
        if (mStatus != ConnectionStatus.Closed) {
            mStatus = ConnectionStatus.Failure;
        }
        if (mConnectionHandler != null) {
            // The handler hears every failure, including one that comes after close has set
            // Closed.
            mConnectionHandler.onFailure();
        }
    }

    @Override
    public ConnectionStatus getStatus() {
        // Returns the latest volatile value without taking the lock.
        return mStatus;
    }

    private static class Holder {
        private static WebSocketManager instance = new WebSocketManager();
    }
}
