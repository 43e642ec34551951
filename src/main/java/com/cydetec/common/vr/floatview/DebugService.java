/*
 * Shows a floating debug window from a bound service and feeds it per-tab lists of
 * CommonDebugModel rows. Clients send Messages carrying "msg" and "tabId" through the Messenger
 * returned by onBind. These append to the bridge and event lists, or hide and restore the window
 * on action messages. A RefreshHandler started in onCreate calls onLoopOver to rebuild the system
 * list or drain the shared NET log buffer into the net list. The window reads the lists back
 * through fetchDataFromSet and getUrlDataList.
 */
package com.cydetec.common.vr.floatview;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.cydetec.common.vr.base.ReentrantLockList;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.floatview.debug.CommonDebugModel;
import com.cydetec.common.vr.floatview.debug.DebugLogHolder;
import com.cydetec.common.vr.rtc.net.api.RtcUri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DebugService extends Service implements DebugWindow.DataCallback, LoopTask {


    /**
     * The handler holds the service only weakly, so a queued message cannot keep a destroyed
     * service alive; messages arriving after it is collected are dropped.
     */
    private final Messenger mMessenger = new Messenger(new MessengerHandler(this));

    /**
     * Only messages with this what code are handled; all others are ignored.
     */
    public static final int MSG_FROM_CLIENT = 100;

    public static final String BROAD_ACTION = "com.cydetec.common.vr.floatview.DebugService";
    private static final String TAG = "DebugService";
    public static final String SYSTEM = "system";
    public static final String BRIDGE = "bridge";
    public static final String NET = "net";
    public static final String ACTION = "action";
    public static final String EVENT = "event";
    public static final String URL = "url";

    /**
     * Net log buffer from DebugLogHolder.NET, fetched on the first net refresh and reused
     * afterwards.
     */
    private ReentrantLockList<String> logs;

    private DebugWindow mDebugWindow;

    /**
     * Window state captured on an onPause action message and handed back on onResume, so the
     * rebuilt window restores it; cleared together with the lists.
     */
    private Bundle mDebugWindowSavedInstanceState;

    private RefreshHandler mRefreshHandler;

    private List<CommonDebugModel> mSystemDataList = new ArrayList<>();

    private List<CommonDebugModel> mBridgeDataList = new ArrayList<>();

    private List<CommonDebugModel> mNetDataList = new ArrayList<>();

    private List<CommonDebugModel> mActionDataList = new ArrayList<>();

    private List<CommonDebugModel> mEventDataList = new ArrayList<>();

    private List<String> mUrlDataList = new ArrayList<>();

    private static class MessengerHandler extends Handler {

        private WeakReference<DebugService> mWeakReference;

        private MessengerHandler(DebugService debugService) {
            mWeakReference = new WeakReference<>(debugService);
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FROM_CLIENT) {
                DebugService debugService = mWeakReference.get();
                if (debugService != null) {
                    debugService.handleMessage(msg);
                }
            }
        }
    }

    public DebugService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The window is shown as soon as the service is created, before any client binds, with no
        // saved state.
        addDebugView(null);
        mRefreshHandler = new RefreshHandler(this);
        mRefreshHandler.autoStart(2000, true);
    }

    private void addDebugView(Bundle savedInstanceState) {
        // The guard makes a repeated onResume harmless: while a window exists, the call does
        // nothing and ignores the passed state.
        if (mDebugWindow == null) {
            mDebugWindow = new DebugWindow(this, savedInstanceState);
            mDebugWindow.setDataCallBack(this);
            mDebugWindow.addToWindow();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists are emptied and pending refresh ticks are removed, so onLoopOver does not run
        // against a removed window.
        clearData();
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        removeDebugView();

    }

    private void clearData() {
        mSystemDataList.clear();
        mBridgeDataList.clear();
        mNetDataList.clear();
        mActionDataList.clear();
        mEventDataList.clear();
        mUrlDataList.clear();
        mDebugWindowSavedInstanceState = null;
    }

    @Override
    public List<CommonDebugModel> fetchDataFromSet(String tabId) {
        if (TextUtils.equals(tabId, SYSTEM)) {
            return mSystemDataList;
        } else if (TextUtils.equals(tabId, BRIDGE)) {
            return mBridgeDataList;
        } else if (TextUtils.equals(tabId, NET)) {
            return mNetDataList;
        } else if (TextUtils.equals(tabId, ACTION)) {
            return mActionDataList;
        } else if (TextUtils.equals(tabId, EVENT)) {
            return mEventDataList;
        }
        return new ArrayList<>();
    }

    @Override
    public List<String> getUrlDataList() {
        // The URL list is rebuilt on every call, so it always holds exactly its four fixed
        // entries.
        updateUrlShow();
        return mUrlDataList;
    }

    @Override
    public void onLoopOver() {
        if (mDebugWindow != null) {
            String tabId = mDebugWindow.getTabId();
            // Only the system and net tabs are refreshed on the timer; the action and event lists
            // change only when a message arrives.
            if (TextUtils.equals(tabId, ACTION)) {

            } else if (TextUtils.equals(tabId, SYSTEM)) {
                updateSystemShow();
            } else if (TextUtils.equals(tabId, NET)) {
                updateNetShow();
            } else if (TextUtils.equals(tabId, EVENT)) {
            }
        }
    }

    /**
     * Tab ids other than action, bridge or event, including null, are dropped. A null "msg" is
     * still stored for bridge and event.
     */
    private void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String dataMsg = data.getString("msg");
            String tabId = data.getString("tabId");
            if (TextUtils.equals(tabId, ACTION)) {
                updateActionShow(dataMsg);
            } else if (TextUtils.equals(tabId, BRIDGE)) {
                updateBridgeShow(dataMsg);
            } else if (TextUtils.equals(tabId, EVENT)) {
                updateEventShow(dataMsg);
            }
        }

    }

    private void updateEventShow(String dataMsg) {
        mEventDataList.add(new CommonDebugModel("", dataMsg, true));
        if (mDebugWindow != null) {
            mDebugWindow.updateEventLogShow();
        }
    }

    private void updateNetShow() {
        // Fetched once and cached. Each buffered entry is copied into the net list and the shared
        // buffer is then cleared, so 3 buffered lines add 3 rows and the next tick adds only newer
        // lines.
        if (logs == null) {
            logs = DebugLogHolder.NET.getLogs();
        }
        int size = logs.getSize();
        // An empty buffer returns early, so the window is not asked to redraw.
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            String msg = logs.get(i);
            mNetDataList.add(new CommonDebugModel("", msg, true));
        }
        logs.clear();
        if (mDebugWindow != null) {
            mDebugWindow.updateNetLogShow();
        }
    }

    private void updateBridgeShow(String dataMsg) {
        mBridgeDataList.add(new CommonDebugModel("", dataMsg, true));
        if (mDebugWindow != null) {
            mDebugWindow.updateBridgeLogShow();
        }
    }

    private void updateSystemShow() {
        // Cleared first so each tick replaces the rows rather than appending; the list always ends
        // with ten rows, the last being the refresh time.
        mSystemDataList.clear();
        String appId = VrBase.getAppId();
        mSystemDataList.add(new CommonDebugModel("AppId", appId));
        String appSecret = VrBase.getAppSecret();
        mSystemDataList.add(new CommonDebugModel("AppSecret", appSecret));
        String serverRelease = RtcUri.getServerRelease();
        mSystemDataList.add(new CommonDebugModel("Domain", serverRelease));
        String currentUrl = VrBase.getCurrentUrl();
        mSystemDataList.add(new CommonDebugModel("Url", currentUrl));
        String currentUa = VrBase.getCurrentUa();
        mSystemDataList.add(new CommonDebugModel("UA", currentUa));
        String cookieDomain = VrBase.getCookieDomain();
        mSystemDataList.add(new CommonDebugModel("CookieDomain", cookieDomain));
        String cookies = VrBase.getCookies();
        mSystemDataList.add(new CommonDebugModel("Cookie", cookies));
        int currentRetry = VrBase.getCurrentRetry();
        // Concatenation turns the int into text, so 2 becomes "2".
        mSystemDataList.add(new CommonDebugModel("RetryCount", currentRetry + ""));
        String staticStr = VrBase.getStaticStr();
        mSystemDataList.add(new CommonDebugModel("StaticData", staticStr));
        mSystemDataList.add(new CommonDebugModel("RefreshTime", TimeUtils.getCurrentTimeFull() + ""));

        if (mDebugWindow != null) {
            mDebugWindow.updateSystemLogShow();
        }
    }

    private void updateActionShow(String dataMsg) {
        // onPause saves the window state and then removes the window; onResume re-adds it with
        // that state; other action strings do nothing.
        if (TextUtils.equals(dataMsg, "onPause")) {
            if (mDebugWindow != null) {
                mDebugWindowSavedInstanceState = mDebugWindow.getCurrentInstance();
            }

            removeDebugView();
        } else if (TextUtils.equals(dataMsg, "onResume")) {
            addDebugView(mDebugWindowSavedInstanceState);
        }

    }

    private void updateUrlShow() {
        mUrlDataList.clear();
        mUrlDataList.add("https://app-gateway.example");
        mUrlDataList.add("http://test5-i.app-gateway.example");
        mUrlDataList.add("https://app-gateway-jp.example");
        mUrlDataList.add("http://dev1.i.api.open.example");
    }

    private void removeDebugView() {
        if (mDebugWindow != null) {
            mDebugWindow.removeFromWindow();
            // Nulled so that the next addDebugView builds a new window.
            mDebugWindow = null;
        }

    }
}
