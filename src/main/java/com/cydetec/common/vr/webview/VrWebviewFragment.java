/*
 * Hosts a VR web page inside a fragment, along with its loading cover, optional native VR preview,
 * floating small-window handoff and JavaScript bridge. onViewCreated either loads the page from
 * the fragment arguments or adopts a VrView left by FloatViewManager when returning from
 * small-window mode. On the first layout of the web view container, the code measures the
 * container and chooses between the native VR preview and the cover or loading presentation. Page
 * calls to the "common" host are dispatched in onCallAndBack, and each reply goes back through
 * mVrView.call with "1" or "0". mIsFirstInit gates the one-time teardown of the loading UI and
 * survives state saves. Lifecycle, key, result and host messages are forwarded to the current
 * VrView.
 */
package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydetec.common.vr.VrFragmentCallBack;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.CacheTask;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.floatview.DebugService;
import com.cydetec.common.vr.floatview.FloatViewManager;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.util.BitMapUtil;
import com.cydetec.common.vr.util.BridgeUtil;
import com.cydetec.common.vr.util.FloatViewUtil;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.NetworkUtil;
import com.cydetec.common.vr.util.ProcessUtils;
import com.cydetec.common.vr.util.UrlEncoderUtils;
import com.cydetec.common.vr.util.UrlUtil;
import com.cydetec.common.vr.util.VrNativeViewUtils;
import com.cydetec.common.vr.view.AbstractLoadingGroup;
import com.cydetec.common.vr.view.CircleLoadingGroup;
import com.cydetec.common.vr.view.NativeVRView;
import com.cydetec.common.vr.view.ProgressLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.calroto.vr.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@NBSInstrumented
public class VrWebviewFragment extends Fragment implements OnHandlerActionListener.CallBack {
    public static final String TAG = "VrWebviewFragment";
    /**
     * Argument keys for float offsets that initial reads from the arguments, defaulting to 0, and
     * passes on to initIvCover.
     */
    public static final String OFFSET_X = "OFFSET_X";
    public static final String OFFSET_Y = "OFFSET_Y";
    /**
     * Milliseconds used in two places: the duration of both enter transitions, and the delay
     * before a closeWebView request finishes the activity.
     */
    public static final long TRANSITIONS_DURATION = 500;
    /**
     * Most settings have a snake_case key paired with a camelCase fallback below (for example
     * LOADING_TYPE and LOADING_TYPE_PARAM). getInputParams tries them in that order.
     */
    protected static final String LOADING_TYPE = "loading_type";
    protected static final String SHOW_DEFAULT_COVER = "show_default_cover";
    protected static final String COVER_URL = "cover_url";
    protected static final String KEY_URL = "key_url";
    protected static final String LOGO_URL = "logo_url";
    /**
     * Read as a boolean argument with no fallback key. When true, the loading group is shown
     * without its progress.
     */
    protected static final String HIDE_LOADING_PROGRESS = "hide_loading_progress";

    protected static final String LOADING_TYPE_PARAM = "loadingType";
    protected static final String COVER_URL_PARAM = "coverUrl";
    protected static final String LOGO_URL_PARAM = "logoUrl";
    public static final String SET_ORIENTATION = "orientation";
    /**
     * Only the exact string "true" under this key makes onViewCreated adopt the VrView held by
     * FloatViewManager instead of loading a new page.
     */
    public static final String FROM_SMALL = "from_small";
    public NBSTraceUnit _nbs_trace;
    protected FrameLayout mStateLayout;
    /**
     * Source bounds from the launching activity's intent. When present, the cover starts at this
     * rectangle and animates to full size. When null, there is no enter animation.
     */
    private Rect mRect;
    private int mOriginWidth;
    private int mOriginHeight;
    /**
     * Size of the web view container, measured in the first global layout callback. Both stay 0
     * until then, and both are used as the cover's target size.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private ViewGroup mTransitionsContainer;
    private ImageView mIvCover;
    private CircleLoadingGroup mCircleLoadingGroup;
    private String mCoverUrl;
    /**
     * May be replaced in onViewCreated by the view taken from FloatViewManager, so always read it
     * through this field rather than caching it.
     */
    private VrView mVrView;
    /**
     * Container for the native VR preview. It is passed to VrNativeViewUtils for showing, pausing,
     * resuming and destroying that preview.
     */
    private ViewGroup mVrNative;
    /**
     * Set only when the attaching context implements OnHandlerActionListener, otherwise null.
     * Cleared in onDetach.
     */
    private OnHandlerActionListener mListener;
    private ProgressLayout mProgressLayout;
    /**
     * True until closeLoadingView runs once. Saved as "is_first", so a recreated fragment skips
     * the cover and the native preview lifecycle calls.
     */
    private boolean mIsFirstInit = true;
    /**
     * Holds the return value of bindService. onDetach unbinds only when this is true, because
     * unbinding a connection that was never bound would throw.
     */
    private boolean isBindService;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. sendDebugInfoToService
     * sends nothing while it is null.
     */
    private Messenger mDebugServerMessenger;

    @Override
    public void onAttach(Context context) {
        // Captured before onCreate runs, which needs mListener to decide the in-process flag.
        if (context instanceof OnHandlerActionListener) {
            mListener = (OnHandlerActionListener) context;
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tracing begin and end calls bracket only the inflate, so that step alone is timed.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.cydetec.common.vr.webview.VrWebviewFragment", container);
        VrLog.d("onCreateView ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cl_vr_webview_layout, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.cydetec.common.vr.webview.VrWebviewFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Does nothing unless a debug flag is set; see bindDebugService.
        bindDebugService();
        mVrView = view.findViewById(R.id.vrView);
        // The listener is attached first. The fragment registers itself as the handler callback so
        // that host replies reach back(Message).
        mVrView.setActionListener(this.mListener);
        mVrView.setOnHandlerActionListenerCallBack(this);
        mVrView.setUpWebView(getActivity());
        // Assigned before initView, which registers the layout listener on this container and
        // shows or hides views through it.
        mWebViewContainer = (ViewGroup) view.findViewById(R.id.webView_container);
        mCircleLoadingGroup = view.findViewById(R.id.circleProgressGroup);
        initView(view);
        // Takes whatever view the floating window held, then releases the manager. A non-null
        // result means a page is still alive from small-window mode.
        VrView takenView = FloatViewManager.getInstance().getTakenView();
        FloatViewManager.getInstance().release();
        if (takenView != null) {
            String inSmall = getInputParams(FROM_SMALL, "false");
            if ("true".equals(inSmall)) {
                takenView.getListener();
                // The adopted page is already loaded, so the container is shown at once with no
                // cover.
                mWebViewContainer.setVisibility(View.VISIBLE);
                // Swaps the freshly inflated VrView for the adopted one in the same parent,
                // reusing its layout params so the adopted view fills the same slot.
                ViewGroup parent = (ViewGroup) mVrView.getParent();
                parent.removeView(mVrView);
                parent.addView(takenView, mVrView.getLayoutParams());
                // Unhooks the discarded view so that its callbacks can no longer reach this
                // fragment or the host.
                mVrView.setActionListener(null);
                mVrView.setOnHandlerActionListenerCallBack(null);
                mVrView = takenView;
                mVrView.setActionListener(this.mListener);
                mVrView.setOnHandlerActionListenerCallBack(this);
                // Clearing small mode here keeps onDestroyView from handing this view back to the
                // floating window unless minimize is requested again.
                mVrView.setInSmallMode(false);
                // Replays the page start and success callbacks so the state layout is hidden, just
                // as for a real load. pageFinished(true) changes nothing else.
                pageStarted();
                pageFinished(true);
            } else { //关闭小窗,直接加载
                // A float view existed but this launch did not come from it, so that view is
                // dropped (already released above) and the page loads fresh.
                mVrView.load(getInputParams(KEY_URL, ""), getInputParams("htmlUrlString", "htmlurlstring"));
            }
        } else {
            mVrView.load(getInputParams(KEY_URL, ""), getInputParams("htmlUrlString", "htmlurlstring"));
        }
        VrLog.d("onViewCreated ");
        // Registered after the view swap, so the callback attaches to whichever VrView is current.
        mVrView.setCallBack(new VrFragmentCallBack() {
            @Override
            public void onPageStarted(String url) {
                pageStarted();
            }

            @Override
            public void onPageFinished(String url, boolean isSuccess) {
                pageFinished(isSuccess);
            }

            @Override
            public void onActionUrl(String url) {

            }

            @Override
            public void toggledFullscreen(boolean visible) {
                BridgeUtil.toggledFullscreen(visible, getActivity());
            }

            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public boolean onCallAndBack(Uri uri, final String funcName) {
                if (uri == null) {
                    return false;
                }

                final Activity activity = getActivity();

                if (TextUtils.equals("common", uri.getHost())) {
                    // No reply is sent here. The callback name is handed to FloatViewManager,
                    // which reports the outcome of the minimize.
                    if (TextUtils.equals("/minimize", uri.getPath())) {
                        checkAndShowSmallWindow(funcName);
                        return true;
                    } else if (TextUtils.equals("/closeLoading", uri.getPath())) {
                        closeLoadingView();
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals("/setOrientation", uri.getPath())) {
                        BridgeUtil.setOrientation
                                (uri.getQueryParameter("orientation"), activity);
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals("/goBack", uri.getPath())) {
                        doGoBack();
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals("/keepScreenLight", uri.getPath())) {

                        // A missing or non-numeric enable value fails to parse and stays 0. For
                        // example, enable=1 keeps the screen on, while enable=yes or no parameter
                        // turns it off.
                        int enable = 0;
                        try {
                            enable = Integer.parseInt(uri.getQueryParameter("enable"));
                        } catch (Exception e) {
                            //ignore
                        }
                        BridgeUtil.setKeepLight(enable == 1, activity);
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals("/copyString", uri.getPath())) {

                        String str = uri.getQueryParameter("str");
                        // An empty string or a missing activity gets no reply, but the call still
                        // counts as handled.
                        if (!TextUtils.isEmpty(str) && activity != null) {
                            BridgeUtil.copyStrToBoard(activity, str);
                            mVrView.call(funcName, "1");
                        }

                        return true;
                    } else if (TextUtils.equals("/webReady", uri.getPath())) {
                        String result = "";
                        // Used only when a native VR preview exists. The preview is frozen and its
                        // route-back string is passed to the page as a javascript: URL. For
                        // example, funcName cb and result abc give javascript:cb('abc'). No reply
                        // is sent when there is no preview or the string is empty.
                        NativeVRView nativeVRView = VrNativeViewUtils.getNativeVRView(mVrNative);
                        if (nativeVRView != null) {
                            VrNativeViewUtils.enableTouchMove(mVrNative, false);
                            VrNativeViewUtils.stopAutoRotation(mVrNative);
                            result = nativeVRView.getRouteBackBeanStr();
                            if (!TextUtils.isEmpty(result)) {
                                mVrView.load("javascript:" + funcName + "('" + result + "')");
                            }
                        }
                        return true;
                    } else if (TextUtils.equals("/loadProgress", uri.getPath())) {
                        // An unparsable or missing progress value leaves progress at 0 before it
                        // is applied to the loading group.
                        float progress = 0;
                        String progressStr = uri.getQueryParameter("progress");
                        try {
                            progress = Float.parseFloat(progressStr);
                        } catch (Exception e) {
                            //ignore
                        }
                        getTargetLoadingGroup().setProgress(progress);
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals("/closeAndRestartWeb", uri.getPath())) {
                        mVrView.closeAndRestart("", uri);
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals("/customerServices", uri.getPath())) {
                        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in.
                        // Nothing happens and no reply is sent when telephone is empty.
                        String telephone = uri.getQueryParameter("telephone");

                        if (!TextUtils.isEmpty(telephone)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + telephone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            mVrView.call(funcName, "1");
                        }
                        return true;
                    } else if (TextUtils.equals("/closeWebView", uri.getPath())) {
                        // The reply below is sent at once, while finishing waits 500 ms, so the
                        // page receives its callback before the activity closes.
                        mVrView.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                BridgeUtil.finishActivity(getActivity());
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, TRANSITIONS_DURATION);
                        mVrView.call(funcName, "1");
                        return true;
                    } else if (TextUtils.equals("/saveImage2Album", uri.getPath())) {
                        final String base64String = uri.getQueryParameter("base64");
                        // An empty payload is answered with "0" at once, without starting a
                        // thread.
                        if (TextUtils.isEmpty(base64String)) {
                            mVrView.call(funcName, "0");
                            return true;
                        }
                        // Saving the picture runs off the main thread. The result is posted back
                        // through the view so that the toast and the JS reply happen on the UI
                        // thread.
                        new Thread() {
                            @Override
                            public void run() {
                                BridgeUtil.savePicture(base64String, activity, new BridgeUtil.ResultCallBack() {
                                    @Override
                                    public void onResult(final boolean result) {
                                        mVrView.post(new Runnable() {
                                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                            @Override
                                            public void run() {
                                                NBSRunnableInstrumentation.preRunMethod(this);
                                                if (result) {
                                                    BridgeUtil.showShortToast("保存成功", activity);
                                                } else {
                                                    BridgeUtil.showShortToast("保存失败", activity);
                                                }
                                                if (result) {
                                                    mVrView.call(funcName, "1");
                                                } else {
                                                    mVrView.call(funcName, "0");
                                                }
                                                NBSRunnableInstrumentation.sufRunMethod(this);
                                            }
                                        });
                                    }
                                });
                            }
                        }.start();
                        return true;
                    } else if (TextUtils.equals("/preload", uri.getPath())) {
                        // urls must be a JSON array string. Its entries are keyed by index for the
                        // cache, so ["a","b"] becomes {"0":"a","1":"b"}. An empty array or
                        // malformed JSON replies "0". Otherwise the reply follows the cache task's
                        // success flag.
                        String urls = uri.getQueryParameter("urls");
                        try {
                            JSONArray jsonArray = new JSONArray(urls);
                            int length = jsonArray.length();
                            if (length > 0) {
                                Map<String, String> urlMap = new HashMap<>();
                                for (int i = 0; i < length; i++) {
                                    String url = jsonArray.getString(i);
                                    urlMap.put("" + i, url);
                                }
                                WebViewCacheInterceptorInst.getInstance().prepareCacheUrlWithCallBack(urlMap, new CacheTask.TaskCallBack() {
                                    @Override
                                    public void onPostExecute(boolean isSuc) {
                                        if (isSuc) {
                                            mVrView.call(funcName, "1");
                                        } else {
                                            mVrView.call(funcName, "0");
                                        }

                                    }
                                });
                            } else {
                                mVrView.call(funcName, "0");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mVrView.call(funcName, "0");
                        }
                        return true;
                    }
                }
                // Other hosts and unknown paths are left unconsumed, so the caller can handle the
                // URL itself.
                return false;
            }
        });
    }

    @NBSInstrumented
    private static class DebugClientHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                default:
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    private Messenger mDebugClientMessenger = new Messenger(new DebugClientHandler());

    /**
     * Tracks the debug service binding. The service's binder is wrapped in a Messenger so that
     * messages can be sent to it.
     */
    private ServiceConnection mDebugConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDebugServerMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDebugServerMessenger = null;
        }
    };

    /**
     * Sends one message of kind DebugService.MSG_FROM_CLIENT, carrying "msg" and "tabId" in its
     * bundle, only when VrBase reports debug and the service is connected. A RemoteException, for
     * example when the service process has died, is printed and swallowed.
     */
    public void sendDebugInfoToService(String tabId, String info) {
        if (VrBase.isDebug() && mDebugServerMessenger != null) {
            Message message = Message.obtain(null, DebugService.MSG_FROM_CLIENT);
            Bundle bundle = new Bundle();
            bundle.putString("msg", info);
            bundle.putString("tabId", tabId);
            message.setData(bundle);
            message.replyTo = mDebugClientMessenger;
            try {
                mDebugServerMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindDebugService() {
        VrLog.log("VrWebviewFragment bindDebugService: " + VrBaseInProcess.isDebug());
        // Either debug flag is enough. Binding happens only after the overlay permission check
        // succeeds. If it is denied, a dialog is shown and isBindService stays false.
        if (VrBaseInProcess.isDebug() || VrBase.isDebug()) {
            FloatViewUtil.checkPermission(getActivity(), new FloatViewUtil.PermissionCallback() {
                @Override
                public void onPermissionGained() {
                    Intent intent = new Intent(getContext(), DebugService.class);
                    // BIND_AUTO_CREATE starts the service if it is not running. The boolean result
                    // tells onDetach whether an unbind is needed.
                    isBindService = getContext().bindService(intent, mDebugConnection, Context.BIND_AUTO_CREATE);
                }

                @Override
                public void onPermissionDenied(boolean isDisabled) {
                    FloatViewUtil.showPermissionsDialog(getActivity());
                }
            });
        }
    }

    private void pageStarted() {
        // Hides any failure layout left from an earlier attempt as soon as a new page load starts.
        setStateLayoutVisibility(View.GONE);
    }

    private ViewGroup mWebViewContainer;

    /**
     * Returns the argument under key1, or under key2 when key1 is missing or empty. The result is
     * null without arguments or when both keys are absent. For example, arguments
     * {"loadingType":"0"} with (LOADING_TYPE, LOADING_TYPE_PARAM) find no "loading_type" and
     * return "0".
     */
    private String getInputParams(String key1, String key2) {
        String val = null;
        Bundle arg = getArguments();
        if (arg != null) {
            val = arg.getString(key1);
            if (TextUtils.isEmpty(val)) {
                val = arg.getString(key2);
            }
        }
        return val;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_first", mIsFirstInit);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsFirstInit = savedInstanceState.getBoolean("is_first");
        }
        // Relies on onAttach having already set mListener. The in-process mode is on only when
        // VrBaseInProcess is initialised and the host activity is a listener.
        VrBaseInProcess.setIsInProcess(VrBaseInProcess.isInit() && mListener != null);
    }

    protected void initView(View root) {
        mStateLayout = (FrameLayout) root.findViewById(R.id.state_layout);
        // The progress layout is built in code, filled white and put inside the state layout. It
        // stays hidden until pageFinished reports a failure.
        mProgressLayout = new ProgressLayout(getContext());
        mProgressLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        mStateLayout.addView(mProgressLayout);
        setStateLayoutVisibility(View.GONE);

        mIvCover = (ImageView) root.findViewById(R.id.iv_cover);
        mTransitionsContainer = (ViewGroup) root.findViewById(R.id.container_layout);
        mVrNative = (ViewGroup) root.findViewById(R.id.vr_native);

        mCoverUrl = getInputParams(COVER_URL, COVER_URL_PARAM);
        // The cover URL may arrive URL-encoded in the arguments, so it is decoded before Glide
        // uses it.
        if (UrlEncoderUtils.hasUrlEncoded(mCoverUrl)) {
            mCoverUrl = UrlEncoderUtils.urlDecode(mCoverUrl);
        }

        // Defers the cover and native decision until the container has been laid out, so that
        // mScreenWidth and mScreenHeight hold real sizes.
        mWebViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Without arguments the listener stays registered and returns early on every
                // layout pass, doing nothing.
                if (getArguments() == null) {
                    return;
                }

                // Removed before any work, so the decision below runs once per view.
                mWebViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mScreenWidth = mWebViewContainer.getWidth();
                mScreenHeight = mWebViewContainer.getHeight();

                String linkUrl = getInputParams(KEY_URL, "");
                String htmlString = getInputParams("htmlUrlString", "htmlurlstring");
                // The link and the HTML string are joined into one URL, which is what decides
                // whether the native VR preview applies.
                String url = UrlUtil.appendQuery(linkUrl, htmlString);

                boolean showNativeVr = VrNativeViewUtils.checkShowNativeVr(getContext(), url, null);
                VrLog.d("%s showNativeVr = %S", "vr_cache", showNativeVr);
                // Reset on each run and set to true only when the native path is taken.
                // doCommonLoading resets it again if the native path falls back.
                mIsNativeFirstLoading = false;
                if (showNativeVr) {
                    mIsNativeFirstLoading = true;
                    doVrNative();
                } else {
                    doCommonLoading();
                }
            }
        });
    }

    private void doVrNative() {
        // Shows the native preview in mVrNative. Each callback posts its work through mVrNative so
        // that it runs on that view's UI thread.
        VrNativeViewUtils.showNativeVr(getContext(), getActivity(), mVrNative, new NativeVRView.VRViewListener() {
            @Override
            public void onLoadFinished() {
                mVrNative.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        VrNativeViewUtils.doAnimRotation(mVrNative);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            @Override
            public void onLoadTextureFail() {
                VrLog.d("%s onLoadTextureFail", "vr_cache");
                // In in-process mode the host is told about the failure first, and the fallback to
                // the web loading UI waits for the host's reply. Otherwise the fallback happens
                // directly.
                if (VrBaseInProcess.isInit() && mListener != null) {
                    mListener.actionWithCallBack(MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_ON_VRNATIVEFAILED), new OnHandlerActionListener.CallBack() {
                        @Override
                        public void back(Message msg) {
                            mVrNative.post(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    doCommonLoading();
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            });
                        }
                    });
                } else {
                    mVrNative.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            doCommonLoading();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            }


            @Override
            public void onRotate(String method) {

            }
        });
    }

    /**
     * Connects the cover animation to its caller. onEnd runs when the transition ends, or
     * immediately when there is no animation. invisibleWhenEnd decides whether the cover is then
     * hidden.
     */
    private interface TransactionCallback {
        void onEnd();

        boolean invisibleWhenEnd();
    }

    private void setStateLayoutVisibility(int visibility) {
        if (mStateLayout != null) {
            // Only GONE and VISIBLE are applied. INVISIBLE or any other value is ignored, and
            // nothing happens before initView has set mStateLayout.
            if (visibility == View.GONE || visibility == View.VISIBLE) {
                mStateLayout.setVisibility(visibility);
            }
        }
    }

    /**
     * Chooses the web loading presentation after the logo is prepared. Loading type "0" shows the
     * page at once. Otherwise a cover URL on first init plays the cover animation. Without a cover
     * URL, SHOW_DEFAULT_COVER on first init shows the gradient cover and the loading group. Every
     * other case shows the page directly.
     */
    private void doCommonLoading() {
        prepareLogo();
        mIsNativeFirstLoading = false;
        String loadingType = getInputParams(LOADING_TYPE, LOADING_TYPE_PARAM);
        if (TextUtils.equals(loadingType, "0")) {
            mWebViewContainer.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(mCoverUrl)) {
                if (mIsFirstInit) {
                    initCoverLoading();
                }
            } else {
                // getArguments is dereferenced here, so this branch expects arguments to be
                // present, as they are when reached from the layout listener.
                if (getArguments().getBoolean(SHOW_DEFAULT_COVER, false) && mIsFirstInit) {
                    setupDefaultCover();
                    boolean hideProgress = getArguments().getBoolean(HIDE_LOADING_PROGRESS, false);
                    getTargetLoadingGroup().show(hideProgress);
                } else {
                    mWebViewContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The cover stays visible after the transition (invisibleWhenEnd is false) until
     * closeLoadingView hides it. The loading group is shown on top meanwhile.
     */
    private void initCoverLoading() {
        initial(new TransactionCallback() {
            @Override
            public void onEnd() {

            }

            @Override
            public boolean invisibleWhenEnd() {
                return false;
            }
        });
        boolean hideProgress = getArguments().getBoolean(HIDE_LOADING_PROGRESS, false);
        getTargetLoadingGroup().show(hideProgress);
    }

    /**
     * Starts the cover from the launcher's source bounds when the intent carries them. For
     * example, a rect with left 100, top 200, right 400 and bottom 600 gives a 300x400 cover,
     * which runEnterAnim then grows to the container size.
     */
    private void initial(final TransactionCallback transactionCallback) {
        mRect = getActivity().getIntent().getSourceBounds();
        final Context context = getActivity().getApplicationContext();
        if (mRect != null) {
            mOriginWidth = mRect.right - mRect.left;
            mOriginHeight = mRect.bottom - mRect.top;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mOriginWidth, mOriginHeight);

            // MATRIX scale type lets ChangeImageTransform animate from this starting matrix to
            // CENTER_CROP.
            lp.setMargins(mRect.left, mRect.top, mRect.right, mRect.bottom);
            mIvCover.setLayoutParams(lp);
            mIvCover.setScaleType(ImageView.ScaleType.MATRIX);

            final float offsetX = getArguments().getFloat(OFFSET_X, 0);
            final float offsetY = getArguments().getFloat(OFFSET_Y, 0);
            initIvCover(offsetX, offsetY, context, null, false);
            runEnterAnim(transactionCallback);
        } else {
            // Without source bounds there is no animation, so the callback ends at once and the
            // cover is sized straight to the measured container.
            transactionCallback.onEnd();
            if (!transactionCallback.invisibleWhenEnd()) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
                mIvCover.setLayoutParams(lp);
                // A two-colour vertical gradient serves as the placeholder while Glide fetches the
                // cover image.
                GradientDrawable defaultPlaceHolder = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.argb(255, 72, 85, 119), Color.argb(255, 20, 26, 37)});
                mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions options = new RequestOptions().placeholder(defaultPlaceHolder);
                Glide.with(getActivity()).load(mCoverUrl).apply(options).into(mIvCover);
            } else {
                mIvCover.setVisibility(View.GONE);
            }
        }
    }

    private void prepareLogo() {
        String logoUrl = getInputParams(LOGO_URL, LOGO_URL_PARAM);
        if (!TextUtils.isEmpty(logoUrl)) {
            if (UrlEncoderUtils.hasUrlEncoded(logoUrl)) {
                logoUrl = UrlEncoderUtils.urlDecode(logoUrl);
            }
            getTargetLoadingGroup().initLogoWithUrl(logoUrl);
        }
    }

    /**
     * Loads mCoverUrl into the cover view with Glide, using the given context.
     */
    private void initIvCover(float offsetX, float offsetY, Context context, Bitmap bitmap, boolean isCircle) {
        Glide.with(context).load(mCoverUrl).into(mIvCover);
    }

    /**
     * Single point of access for the loading group, which is the circle group from the layout,
     * used by progress, logo, show, dismiss and release.
     */
    private AbstractLoadingGroup getTargetLoadingGroup() {
        return mCircleLoadingGroup;
    }

    /**
     * Paints the gradient as the cover background and sizes it to the measured container. It
     * depends on the layout listener having already set mScreenWidth and mScreenHeight.
     */
    private void setupDefaultCover() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
        GradientDrawable defaultPlaceHolder = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.argb(255, 72, 85, 119), Color.argb(255, 20, 26, 37)});
        mIvCover.setBackground(defaultPlaceHolder);
        mIvCover.setLayoutParams(lp);
        mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Posted so that the starting layout params applied by initial take effect before the
     * transition records them.
     */
    public void runEnterAnim(final TransactionCallback transactionCallback) {
        mIvCover.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                FrameLayout.LayoutParams lp1;
                lp1 = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
                // On Lollipop and later the size and scale change is animated. Earlier versions
                // jump straight to the end state and apply invisibleWhenEnd at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ChangeImageTransform imageTransition = new ChangeImageTransform();
                    AutoTransition boundsTransition = new AutoTransition();
                    imageTransition.setDuration(TRANSITIONS_DURATION);
                    boundsTransition.setDuration(TRANSITIONS_DURATION);
                    TransitionSet transitionSet = new TransitionSet();
                    transitionSet.addTransition(boundsTransition);
                    transitionSet.addTransition(imageTransition);
                    transitionSet.addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            // The cover is hidden only if the callback asks for it, and only after
                            // onEnd has run.
                            transactionCallback.onEnd();
                            if (transactionCallback.invisibleWhenEnd()) {
                                mIvCover.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });
                    // This must come before the layout and scale changes below, because it records
                    // the current state and animates to whatever changes follow.
                    TransitionManager.beginDelayedTransition(mTransitionsContainer, transitionSet);//核心语句
                    mIvCover.setLayoutParams(lp1);
                    mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    transactionCallback.onEnd();
                    if (!transactionCallback.invisibleWhenEnd()) {
                        mIvCover.setLayoutParams(lp1);
                        mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        mIvCover.setVisibility(View.GONE);
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }


    private boolean mIsNativeFirstLoading;

    /**
     * Small-window mode needs Android 6.0 (API 23) or later for the overlay permission check.
     */
    void checkAndShowSmallWindow(final String funcName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FloatViewManager.getInstance().checkPermission(getActivity(), new FloatViewManager.PermissionCallback() {
                @Override
                public void onPermissionGained() {
                    if (getContext() == null) {
                        return;
                    }
                    FloatViewManager.getInstance().setCallback(funcName);
                    // Marking small mode before finishing makes onDestroyView hand this VrView to
                    // FloatViewManager instead of letting it go.
                    mVrView.setInSmallMode(true);
                    BridgeUtil.finishActivity(getActivity());
                    // Passing zero for both transitions makes the activity close without an
                    // animation.
                    getActivity().overridePendingTransition(0, 0);
                    FloatViewManager.getInstance().clearCallback();
                }

                @Override
                public void onPermissionDenied() {
                    FloatViewManager.getInstance().clearCallback();
                    // On denial the stored callback name is replaced with this request's, and
                    // SMALL_FAIL is reported back to the page through it.
                    FloatViewManager.getInstance().setCallback(funcName);
                    FloatViewManager.getInstance().callback(FloatViewManager.SMALL_FAIL, mVrView);
                }
            });
        } else {
            // On systems below 6.0 a toast says the small window is unsupported, and the page gets
            // no reply.
            Toast.makeText(getActivity(), "6.0 以下 Android 系统不支持小窗功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVrView.onDestroyView();
        FloatViewManager.getInstance().clearCallback();
        // In small mode the callback to this fragment is cleared, and the view is given to the
        // floating window with its URL and shown there. A later launch with FROM_SMALL "true"
        // adopts it again.
        if (mVrView.isInSmallMode()) {
            mVrView.setCallBack(null);
            FloatViewManager.getInstance().takeView(mVrView, getInputParams(KEY_URL, ""), true);
            FloatViewManager.getInstance().show(getActivity());
        }
    }

    /**
     * A successful load changes nothing. A failure shows the state layout over the page, removes
     * the loading UI, and shows either a failure or a network error depending on connectivity.
     */
    protected void pageFinished(boolean isSuccess) {
        if (!isSuccess) {
            setStateLayoutVisibility(View.VISIBLE);
            closeLoadingView();
            if (NetworkUtil.isConnected(getContext())) {
                mProgressLayout.showFailed();
            } else {
                mProgressLayout.showNetError();
            }
            // Retry reloads the current VrView. The page start callback then hides the state
            // layout again through pageStarted.
            mProgressLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    mVrView.reload();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    private void doGoBack() {
        // Steps back through web history while there is any, and finishes the activity only when
        // no earlier page remains.
        if (mVrView != null && mVrView.canGoBack()) {
            mVrView.goBack();
        } else { //如果已经没有可以返回的页面了
            BridgeUtil.finishActivity(getActivity());
        }
    }

    private void closeLoadingView() {
        // Runs once. It frees the cover bitmap and the loading group, destroys the native preview
        // and shows the page, then clears mIsFirstInit so later calls do nothing.
        if (mIsFirstInit) {
            mIvCover.setVisibility(View.GONE);
            removeImageCache();
            VrNativeViewUtils.destroyView(mVrNative);
            mIvCover.setVisibility(View.GONE);
            getTargetLoadingGroup().dismiss();
            mIsFirstInit = false;
            mWebViewContainer.setVisibility(View.VISIBLE);
        }
    }

    private void removeImageCache() {
        BitMapUtil.releaseImageViewResource(mIvCover);
        getTargetLoadingGroup().release();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.cydetec.common.vr.webview.VrWebviewFragment", this);
        super.onStart();
        mVrView.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.cydetec.common.vr.webview.VrWebviewFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        mVrView.onStop();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        mVrView.onPause();
        // The native preview is paused and resumed only while mIsFirstInit is true, since
        // closeLoadingView destroys that preview.
        if (mIsFirstInit) {
            VrNativeViewUtils.onPause(mVrNative);
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.cydetec.common.vr.webview.VrWebviewFragment");
        super.onResume();
        mVrView.onResume();
        if (mIsFirstInit) {
            VrNativeViewUtils.onResume(mVrNative);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.cydetec.common.vr.webview.VrWebviewFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unbinds only when bindService succeeded, using the same context that was used to bind.
        if (isBindService) {
            getContext().unbindService(mDebugConnection);
        }

        if (mListener != null && mVrView != null) {
            // Tells the host whether the page lives on in the floating window, then drops the host
            // reference.
            mListener.onClose(mVrView.isInSmallMode());
        }
        mListener = null;
    }

    @Override
    public void onDestroy() {
        if (mVrView != null) {
            // The VrView is destroyed before super.onDestroy. When running in the guide room
            // process, the keep-alive service is asked to stop after a delay.
            mVrView.onDestroy();
        }
        super.onDestroy();
        if (ProcessUtils.isGuideRoomProcess(getActivity())) {
            KeepAliveService.getInstance().delayStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mVrView != null) {
            mVrView.onViewConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // File-chooser results go only to the VrView's chooser handler. Every other result goes to
        // both the VrView and FloatViewManager.
        if (requestCode == BridgeUtil.FILE_CHOOSER_RESULT_CODE) {
            mVrView.onFileChooseResultBack(requestCode, resultCode, intent);
        } else {
            mVrView.onActivityResult(requestCode, resultCode, intent);
            FloatViewManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, intent);
        }
    }

    /**
     * This is not a Fragment callback, so the host activity must forward key events here itself.
     * The return value says whether the VrView consumed the event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mVrView.onKeyDown(keyCode, event);
    }

    /**
     * Handles the three message kinds the host sends back and ignores any others: a permission
     * request, a permission dialog whose numeric result is passed to the page's callback, and a
     * URL to load.
     */
    @Override
    public void back(Message msg) {
        VrLog.log("VrWebviewFragment: onBack~" + msg);
        if (msg.what == VrBase.MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION) {
            Bundle bundle = msg.getData();
            int requestCode = bundle.getInt("requestCode");
            String[] permissions = bundle.getStringArray("permissions");
            mVrView.doReqPermissions(permissions, requestCode);
        } else if (msg.what == VrBase.MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION_DIALOG) {
            Bundle bundle = msg.getData();
            String title = bundle.getString("title");
            String des = bundle.getString("des");
            final String funcName = bundle.getString("funcName");
            mVrView.showPermissionsDialog(title, des, funcName, new VrRtcBridgeCallBack.PermissionDialogCallBack() {
                @Override
                public void call(int result) {
                    mVrView.call(funcName, "" + result);
                }
            });
        } else if (msg.what == VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL) {
            final String url = MessageUtils.getMsgVal(msg);
            // The load is posted through the WebView, so it runs on the WebView's own thread
            // whatever thread delivered the message.
            mVrView.getWebView().post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    WebView web = mVrView.getWebView();
                    if (web instanceof View) {
                        NBSWebLoadInstrument.loadUrl((View) web, url);
                    } else {
                        web.loadUrl(url);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
