/*
 * Hosts one WebView inside a FrameLayout and connects it to the VR bridge. setUpWebView installs
 * the page and chrome clients, the settings, the user agent and the JavaScript bridge object, and
 * load then gives it a URL. Lifecycle, permission and activity-result events from the host go one
 * of two ways, keyed by this view's logic id. When VrBaseInProcess is initialised and an action
 * listener is set, they are packed into Messages for that listener; otherwise they go straight to
 * VrBase's static methods. In small mode, onStart, onStop, onPause, onResume, onDestroyView and
 * onDestroy return at once. reInitWebView builds a fresh WebView and counts retries, and the count
 * appears in the user agent.
 */
package com.cydetec.common.vr;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.cydetec.common.vr.base.BuildConfig;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.browser.HybridBridge;
import com.cydetec.common.vr.browser.WebViewError;
import com.cydetec.common.vr.browser.impl.VrViewJsBridgeCallBack;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.BridgeUtil;
import com.cydetec.common.vr.util.LjPermissionUtil;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.Tools;
import com.cydetec.common.vr.util.UrlUtil;
import com.cydetec.common.vr.util.WebViewHook;
import com.cydetec.common.vr.view.ConfirmDialog;
import com.cydetec.common.vr.webview.VideoEnabledWebChromeClient;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;
import com.cydetec.common.vr.webview.VrWebView;
import com.cydetec.common.vr.webview.VrWebViewClient;
import com.cydetec.common.vr.webview.WebViewEventCallBack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.calroto.vr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also answers the RTC bridge's permission requests: doReqPermissions asks the user and reports
 * the results, and showPermissionsDialog offers a way to the settings page.
 */
@NBSInstrumented
public final class VrView extends FrameLayout implements VrRtcBridgeCallBack.RequestPermissionsCallback {
    private static final String TAG = "VrView";
    /**
     * Appended by setUpWebView as the last token of the user agent.
     */
    private static final String SUPPORT_CACHE_EXTENSION = "supportCache";
    /**
     * First of the tokens setUpWebView appends to the user agent.
     */
    private static final String VR_TAG = "realsee";

    /**
     * 重试最大次数
     */
    private static final int MAX_RELOAD_COUNT = 3;
    /**
     * 重试次数
     */
    private int mReTryCount = 0;

    /**
     * WebView
     */
    private WebView mWebView;
    /**
     * VrFragment 的事件回调
     */
    private VrFragmentCallBack mCallBack;
    /**
     * URL from the last load(url, params), with params already appended as a query; getUrl and
     * getCurrentUrl return it. The single-argument load and reInitWebView leave it unchanged.
     */
    private String mUrl;
    /**
     * setUpWebView removes any object under this name before adding the new bridge, and
     * removeWebView removes it again.
     */
    private static final String JSBRIDGE_NAME = "HybridBridgeLJ";

    /**
     * Stored by setUpWebView so reInitWebView can run setup again; getActivity reads the view's
     * context instead.
     */
    private Activity mActivity;
    /**
     * Set from toString() only by the constructors' init(true), so it stays the same across
     * reInitWebView and tags every routed message and VrBase call.
     */
    private String mLogicId;
    private boolean mIsInSmallMode;
    /**
     * Created by setUpWebView and replaced on each reInitWebView; it is null before setup and
     * after destroy, so every use checks it first.
     */
    private VrViewJsBridgeCallBack mVrViewJsBridgeCallBack;
    /**
     * A non-null listener plus VrBaseInProcess.isInit() selects message routing over direct VrBase
     * calls; destroy clears it, so later events fall back to VrBase.
     */
    private OnHandlerActionListener mListener;
    private OnHandlerActionListener.CallBack mOnHandlerActionListenerCallBack;
    /**
     * Pending file-chooser callbacks, the single-URI form here and the array form below; each is
     * cleared after one delivery.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Runs init(true), so the logic id is assigned, and on Android 9 and above the data-directory
     * step may run, before the first WebView is created.
     */
    public VrView(Context context) {
        super(context);
        init(true);
    }

    public VrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(true);
    }

    /**
     * True once reInitWebView has run three or more times since construction or the last destroy.
     */
    public boolean isReloadMax() {
        return mReTryCount >= MAX_RELOAD_COUNT;
    }

    /**
     * 初始化 WebView
     */
    private void init(boolean isNeedLogicId) {
        // reInitWebView passes false, so the logic id survives retries and the data-directory step
        // runs only on the first init.
        if (isNeedLogicId) {
            mLogicId = toString();
            //android 9.0 及以上设置 WebView 数据目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!WebViewHook.checkWebViewInit()) {
                    VrBaseInProcess.setWebViewDataDir();
                }
            }
        }
        // Fills the whole frame. mWebView now points at this new view, so clients, settings and
        // the bridge must be applied again through setUpWebView.
        mWebView = new VrWebView(getInnerContext());
        addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCallBack(VrFragmentCallBack callBack) {
        VrLog.d("setCallBack callback = %s", callBack);
        mCallBack = callBack;
        // Only a bridge callback that setUpWebView has already created is updated here.
        if (mVrViewJsBridgeCallBack != null) {
            mVrViewJsBridgeCallBack.setVrFragmentCallBack(callBack);
        }
    }

    public void setInSmallMode(boolean inSmallMode) {
        // The core learns of the mode by message or direct call, and the page gets the 'minimized'
        // state as "1" or "0".
        mIsInSmallMode = inSmallMode;
        if (VrBaseInProcess.isInit() && mListener != null) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_SET_INSMALL,
                    inSmallMode));
        } else {
            VrBase.setInSmallModel(inSmallMode, this.mLogicId);
        }

        if (null != mVrViewJsBridgeCallBack) {
            mVrViewJsBridgeCallBack.listenWebViewState("minimized", inSmallMode ? "1" : "0");
        }
    }

    public boolean isInSmallMode() {
        return mIsInSmallMode;
    }

    /**
     * 配置webview 相应属性
     */
    public void setUpWebView(final Activity activity) {
        // Kept so that reInitWebView can repeat this setup on the new WebView.
        mActivity = activity;
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //webView 设置一些监控，例如 网络加载结束
        NBSWebLoadInstrument.setWebViewClient(mWebView, new VrWebViewClient(this) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                mWebView.setVisibility(View.VISIBLE);
                if (mCallBack != null) {
                    mCallBack.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // isSuccess comes from VrWebViewClient; after a failure the WebView stays GONE
                // until the next onPageStarted makes it visible again.
                if (isSuccess() == false) {
                    mWebView.setVisibility(View.GONE);
                }
                if (mCallBack != null) {
                    mCallBack.onPageFinished(url, isSuccess());
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String s, String s1) {
                super.onReceivedError(webView, errorCode, s, s1);
            }
        });

        mWebView.setWebChromeClient(initWebChromeClient(activity));

        WebSettings settings = mWebView.getSettings();
        //设置存储可用
        settings.setDomStorageEnabled(true);
        //设置Javascript可用
        settings.setJavaScriptEnabled(true);
        //禁止文件访问
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //设置不支持缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true); //让它支持viewport标签
        settings.setLoadWithOverviewMode(true);
        //设置图片加载可用
        settings.setLoadsImagesAutomatically(true);

        // On Lollipop and above, mixed HTTP content is blocked and third-party cookies are
        // accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        // Only on API 11 to 16 are these built-in interfaces removed; any failure is logged and
        // setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibility");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable e) {
                VrLog.d(e, "setUpWebView ");
            }
        }
        // setWebContentsDebuggingEnabled is static, so in debug mode remote debugging is switched
        // on for every WebView in the app.
        if (VrBase.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The base is the WebView's default agent, unless the app bridge callback supplies its own
        // from the settings.
        String ua = settings.getUserAgentString();
        VrJsBridgeCallBack appJsBridgeCallBack = getAppJsBridgeCallBack();
        if (appJsBridgeCallBack != null) {
            ua = appJsBridgeCallBack.getUserAgent(settings);
        }
        // The tail has the form " <tag> <version code> <model> (<memory>,<width>*<height>)
        // supportCache", with the device part built by getExtendDeviceInfor.
        ua += " " + VR_TAG + " " + BuildConfig.SDK_VERSION_CODE + " " + getExtendDeviceInfor() + " " + SUPPORT_CACHE_EXTENSION;
        // In multiprocess mode " multiprocess" is added and the agent goes to the listener;
        // otherwise VrBase stores it. In both cases the stored value has no reload suffix.
        if (VrBaseInProcess.isInit() && mListener != null) {
            ua += " multiprocess";
            mListener.action(MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_SET_USERAGENT, ua));
        } else {
            VrBase.setCurrentUa(ua);
        }
        // The suffix counts retries: the first setup sends " reload_0", and the setup inside the
        // first reInitWebView sends " reload_1". Only VrBaseInProcess and the WebView get this
        // form.
        String newUA = ua + " reload_" + mReTryCount;
        VrBaseInProcess.setCurrentUa(newUA);
        settings.setUserAgentString(newUA);

        // The bridge callback captures mListener and the handler callback as they are now, so
        // setActionListener and setOnHandlerActionListenerCallBack need to be called before
        // setUpWebView for the bridge to use them.
        mVrViewJsBridgeCallBack = initCommonJsCallback();

        VrLog.d("jsbridge to add bridge");
        HybridBridge jsBridge = new HybridBridge(mVrViewJsBridgeCallBack);
        mWebView.removeJavascriptInterface(JSBRIDGE_NAME);
        // The new bridge object takes the name that the line above just freed.
        mWebView.addJavascriptInterface(jsBridge, JSBRIDGE_NAME);
        VrLog.d("jsbridge add success %s", jsBridge);
    }

    private WebChromeClient initWebChromeClient(final Activity activity) {
        // The inflated loading layout is handed to the chrome client together with the WebView
        // that is current at this moment.
        View loadingView = LayoutInflater.from(getInnerContext()).inflate(R.layout.cl_progresslayout_loading, null);
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(loadingView, mWebView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mCallBack != null) {
                    mCallBack.onProgressChanged(newProgress);
                }
            }

            // Every chooser entry point stores its callback and opens the image chooser; the
            // picked result comes back later through onFileChooseResultBack.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                BridgeUtil.openImageChooserActivity(activity);
            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                BridgeUtil.openImageChooserActivity(activity);
            }

            //For Android 4.1
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                BridgeUtil.openImageChooserActivity(activity);
            }

            //For Android5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that filePathCallback will be called;
                // onActivityResultAboveL calls it once and then clears it.
                uploadMessageAboveL = filePathCallback;
                BridgeUtil.openImageChooserActivity(activity);
                return true;
            }
        };
        // Fullscreen changes from video playback are passed on to the fragment callback when one
        // is set.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean isFull) {
                if (mCallBack != null) {
                    mCallBack.toggledFullscreen(isFull);
                }
            }
        });
        return webChromeClient;
    }

    /**
     * 创建通用 js 回调处理类
     *
     * @return 返回通用js 回调处理类
     */
    private VrViewJsBridgeCallBack initCommonJsCallback() {
        // The app callback comes from getAppJsBridgeCallBack, which uses the same routing test as
        // the rest of the class.
        return new VrViewJsBridgeCallBack(
                this,
                mListener,
                mOnHandlerActionListenerCallBack,
                getAppJsBridgeCallBack(),
                mLogicId
        );
    }


    /**
     * Does nothing before setUpWebView or after destroy, while the bridge callback is null.
     */
    public void uploadWebViewError(int errorCode, String message) {
        if (mVrViewJsBridgeCallBack != null) {
            mVrViewJsBridgeCallBack.listenWebViewError(new WebViewError(errorCode, message));
        }
    }

    private VrJsBridgeCallBack getAppJsBridgeCallBack() {
        // The process-side callback is used only when the in-process core is initialised and a
        // listener is set.
        if (VrBaseInProcess.isInit() && mListener != null) {
            return VrBaseInProcess.getVrJsBridgeCallBack();
        }
        return VrBase.getVrJsBridgeCallBack();
    }

    private String getExtendDeviceInfor() {
        // Builds "MODEL (memory,width*height)" from the host activity's memory and screen size,
        // each read through the helper utilities.
        StringBuffer sb = new StringBuffer();
        sb.append(Build.MODEL).append(" ")
                .append("(")
                .append(MemoryUtils.getSystemTotalMemorySize(getActivity()))
                .append(",")
                .append(Tools.screenWidth(getActivity()))
                .append("*")
                .append(Tools.screenHeight(getActivity()))
                .append(")");
        return sb.toString();
    }

    @Override
    public void doReqPermissions(final String[] permissions, final int requestCode) {
        Activity activity = null;
        Context context = getInnerContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // In small mode no prompt is shown, and every requested permission is reported as granted,
        // because the whole array is passed as the granted list.
        if (isInSmallMode()) {
            doTrueProcess(requestCode, permissions, Arrays.asList(permissions), false);
            return;
        }

        // Without a live Activity, or with no permissions, nothing is requested and no result is
        // sent. The Activity is cast to FragmentActivity, so the host must be one.
        if (activity != null && !activity.isFinishing() && permissions != null && permissions.length != 0) {
            LjPermissionUtil.with((FragmentActivity) activity)
                    .requestPermissions(permissions)
                    .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                        @Override
                        public void onPermissionResult(List<String> granted, List<String> denied) {
                            boolean isAlwaysDeny = false;
                            // Only the first denied permission decides whether the denial counts
                            // as permanent.
                            if (denied != null && denied.size() > 0) {
                                isAlwaysDeny = LjPermissionUtil.isAlwaysDeniedPermission(getActivity(), denied.get(0));
                            }
                            doTrueProcess(requestCode, permissions, granted, isAlwaysDeny);
                        }
                    })
                    .begin();
        }
    }

    @Override
    public void showPermissionsDialog(String title, String content, String url, final VrRtcBridgeCallBack.PermissionDialogCallBack callBack) {
        // The dialog is shown only when an Activity exists and, on KitKat and above, only while
        // the view is attached to a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getActivity() == null || !isAttachedToWindow()) {
                return;
            }
        } else {
            if (getActivity() == null) {
                return;
            }
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        boolean isEmptyTitle = TextUtils.isEmpty(title);
        boolean isEmptyContent = TextUtils.isEmpty(content);
        // Title and message are hidden when empty. The positive button cancels and reports -1; the
        // negative one opens the settings page with request code 100 and reports 0.
        // setCancelable(false) leaves those buttons as the only way out.
        builder.setTitle(title)
                .setTitleVisibility(!isEmptyTitle)
                .setMessage(content)
                .setMessageVisibility(!isEmptyContent)
                .setPositiveButton(getContext().getString(R.string.cl_permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callBack != null) {
                            callBack.call(-1);
                        }

                    }
                })
                .setNegativeButton(getContext().getString(R.string.cl_permission_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LjPermissionUtil.openSettingPage(getActivity(), 100);
                        dialog.dismiss();
                        if (callBack != null) {
                            callBack.call(0);
                        }
                    }
                }).setCancelable(false).create().show();

    }

    private void doTrueProcess(int requestCode, final String[] permissions, List<String> granted, final boolean isAlwaysDeny) {
        // grantResults follows the order of permissions, and an entry is GRANTED only if the same
        // string is in granted. For example, [CAMERA, RECORD_AUDIO] with granted [CAMERA] gives
        // [GRANTED, DENIED].
        final int[] grantResults = new int[permissions.length];
        for (int i = 0, size = permissions.length; i < size; i++) {
            String permission = permissions[i];
            grantResults[i] = PackageManager.PERMISSION_DENIED;
            for (String grantedPermission : granted) {
                if (TextUtils.equals(permission, grantedPermission)) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    break;
                }
            }
        }
        // The routed message carries the same values in a Bundle, keyed by the names the listener
        // reads.
        if (VrBaseInProcess.isInit() && mListener != null) {
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_ONREQUESTPERMISSIONSRESULT);
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", requestCode);
            bundle.putStringArray("permissions", permissions);
            bundle.putIntArray("grantResults", grantResults);
            bundle.putBoolean("isAlwaysDeny", isAlwaysDeny);
            bundle.putString("logicId", mLogicId);
            message.setData(bundle);
            mListener.action(message);
        } else {
            VrBase.onRequestPermissionsResult(requestCode, permissions, grantResults, isAlwaysDeny, mLogicId);
        }
    }

    public void load(String url, String params) {
        // The URL with params appended is stored and published to VrBase before loading.
        // syncCookie calls straight back, so the page load starts inside this try block.
        VrBase.setCurrentUrl(mUrl = UrlUtil.appendQuery(url, params));
        VrLog.d("load url = %s htmlString = %s", url, params);
        try {
            this.syncCookie(this.mUrl, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    NBSWebLoadInstrument.loadUrl(mWebView, mUrl);
                }
            });
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    private StaticData getStaticData() {
        // Same routing test as getAppJsBridgeCallBack, applied to the static data holder.
        if (VrBaseInProcess.isInit() && mListener != null) {
            return VrBaseInProcess.getStaticData();
        } else {
            return VrBase.getStaticData();
        }
    }

    /**
     * 不做实际同步，直接回调
     *
     * @param url
     * @param callback
     */
    private void syncCookie(final String url, ValueCallback<Boolean> callback) {
        if (callback != null) {
            callback.onReceiveValue(true);
        }
    }

    private void resetCookie(ArrayList<String> cookies, CookieManager cookieManager, String url) {
        // Each cookie string is written for the URL and the merged header is read back into
        // VrBase. Cookies are then persisted with flush on Lollipop and above, and with the sync
        // manager below that. An empty list only re-reads and persists.
        if (cookies.size() > 0) {
            for (String cookieStr : cookies) {
                cookieManager.setCookie(url, cookieStr);
            }
        }
        String cookie = cookieManager.getCookie(url);
        VrBase.setCookieDomain(url);
        VrBase.setCookies(cookie);
        VrLog.d("cookie getCookies %s", cookie);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    //==== life cycle part ===========//
    public void onDestroyView() {
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && mListener != null) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORYVIEW));
        } else {
            VrBase.onDestroyView(mLogicId);
        }
    }
    //========================
    //WebView part

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void reload() {
        // Reloads the WebView's current URL, which can differ from mUrl after in-page navigation
        // or after load(url).
        NBSWebLoadInstrument.loadUrl(mWebView, mWebView.getUrl());
    }

    //===========
    public void onStart() {
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && mListener != null) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTART));
        } else {
            VrBase.onStart(mLogicId);
        }
    }

    public void onStop() {
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && mListener != null) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTOP));
        } else {
            VrBase.onStop(mLogicId);
        }
    }

    public void onPause() {
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && mListener != null) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONPAUSE));
        } else {
            VrBase.onPause(mLogicId);
        }
        //通知h5切换前后台
        if (null != mVrViewJsBridgeCallBack) {
            // The page hears it went to the background ("active" = "0") after the core has been
            // told.
            mVrViewJsBridgeCallBack.listenWebViewState("active", "0");
        }
    }

    public void onResume() {
        if (isInSmallMode()) {
            return;
        }
        // The callback runs at once, so the core hears of the resume before the page gets "active"
        // = "1".
        this.syncCookie(mUrl, new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                if (VrBaseInProcess.isInit() && mListener != null) {
                    mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONRESUME));
                } else {
                    VrBase.onResume(mLogicId);
                }
            }
        });

        //通知h5切换前后台
        if (null != mVrViewJsBridgeCallBack) {
            mVrViewJsBridgeCallBack.listenWebViewState("active", "1");
        }
    }

    public void onDestroy() {
        if (isInSmallMode()) {
            return;
        }
        // The bridge gets checkClose even without an Activity, but the core is told and the
        // WebView destroyed only when an Activity exists.
        if (mVrViewJsBridgeCallBack != null) {
            mVrViewJsBridgeCallBack.checkClose();
        }
        if (getActivity() == null) {
            return;
        }
        if (VrBaseInProcess.isInit() && mListener != null) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORY));
        } else {
            VrBase.onDestroy(getActivity(), mLogicId);
        }
        // destroy clears the listener and the bridge callback, so later lifecycle calls go to
        // VrBase and skip the page updates.
        this.destroy();
    }

    public void reInitWebView(String url) {
        // The counter is raised first so that setUpWebView writes the new count into the "
        // reload_N" agent suffix. init(false) makes the new WebView, setUpWebView configures it,
        // and the URL is then loaded without changing mUrl.
        ++mReTryCount;
        init(false);
        setUpWebView(mActivity);
        load(url);
        VrBase.setCurrentRetry(mReTryCount);
    }

    public void removeWebView() {
        // Detaches the WebView from its parent, stops it, turns off scripts and clears it before
        // destroy; errors while destroying are only logged. mWebView still refers to the destroyed
        // view afterwards.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            try {
                mWebView.removeJavascriptInterface(JSBRIDGE_NAME);
                mWebView.destroy();
            } catch (Throwable e) {
                VrLog.d(e, "destroy ");
            }
        }
    }

    public void destroy() {
        removeWebView();
        VrBase.clearBridgeEventCallback();
        mListener = null;
        // Resetting the retry count lets isReloadMax start again from zero.
        mReTryCount = 0;
        mVrViewJsBridgeCallBack = null;
    }

    public void call(final String funcName, final String data) {
        if (TextUtils.isEmpty(funcName) || mWebView == null) {
            return;
        }
        // Posting runs the script on the WebView's thread, after any work already queued there.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // For example, funcName "onMsg" with data "it's" loads javascript:onMsg('it\'s').
                String webLoadUrl = "javascript:" + funcName + "('" + escapeJsString(data) + "')";
                NBSWebLoadInstrument.loadUrl(mWebView, webLoadUrl);
            }
        });
    }

    /**
     * Escapes data for a single-quoted JavaScript string in a javascript: URL, whose percent
     * escapes are decoded before the script runs. A null data stays the text "null".
     */
    private static String escapeJsString(String data) {
        // Backslashes are doubled first, so the backslashes added by the later replacements stay
        // single; a'b%c becomes a\'b\x25c.
        return String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private Context getInnerContext() {
        return getContext();
    }

    /**
     * Null when the view was created with any context that is not itself an Activity.
     */
    public Activity getActivity() {
        Context context = getInnerContext();
        if (context instanceof Activity) {
            return ((Activity) context);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bridge callback always sees the result first; the core then gets it as a message or
        // a direct call.
        if (mVrViewJsBridgeCallBack != null) {
            mVrViewJsBridgeCallBack.onActivityResult(requestCode, resultCode, data);
        }
        if (VrBaseInProcess.isInit() && mListener != null) {
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_ONACTIVITYRESULT);
            // When an Intent is given, its extras become the Bundle and the Intent itself is added
            // under "data"; without one, only the codes and the logic id are sent.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("requestCode", requestCode);
                bundle.putInt("resultCode", resultCode);
                bundle.putParcelable("data", data);
                bundle.putString("logicId", mLogicId);
                message.setData(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("requestCode", requestCode);
                bundle.putInt("resultCode", resultCode);
                bundle.putString("logicId", mLogicId);
                message.setData(bundle);
            }
            mListener.action(message);
        } else {
            VrBase.onActivityResult(requestCode, resultCode, data, mLogicId);
        }
    }

    public void closeAndRestart(String url, Uri uri) {
        String lastUrl = uri.getQueryParameter("url");
        String isSelfClose = uri.getQueryParameter("forClose");
        // With forClose=1 the last history entry is dropped, on KitKat and above only. Otherwise
        // the current mUrl is pushed onto the history. In both cases the Activity is finished.
        if ("1".equals(isSelfClose)) {//私底下关闭
            if (VrBase.getVrHistory().length() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    VrBase.getVrHistory().remove(VrBase.getVrHistory().length() - 1);
                }
            }
        } else {//正常触发
            VrBase.getVrHistory().put(getUrl());
        }
        forceFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first checks the VR history: a non-empty last entry is converted with "1" through
        // convert2CloseRestartUrl and handled by closeAndRestart, which finishes the Activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && VrBase.getVrHistory() != null && VrBase.getVrHistory().length() > 0) {
            String backUrl = VrBase.getVrHistory().optString(VrBase.getVrHistory().length() - 1);
            if (!TextUtils.isEmpty(backUrl)) {
                backUrl = VrBase.convert2CloseRestartUrl(backUrl, "1");
                closeAndRestart(backUrl, Uri.parse(backUrl));
                return true;
            }
        }
        if (getActivity() == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Without that history, Back steps back in the WebView when an Activity is attached and
        // the WebView can go back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getUrl() {
        return mUrl;
    }

    public void load(String url) {
        // Unlike load(url, params), this updates neither mUrl nor VrBase's current URL.
        NBSWebLoadInstrument.loadUrl(mWebView, url);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void logout() {
        // Small mode is cleared first, because each lifecycle call below returns at once while it
        // is set; the calls then tear the view down in host order.
        setInSmallMode(false);
        onPause();
        onStop();
        onDestroyView();
        onDestroy();
    }

    public void onShowInSmallWindow() {
        if (mVrViewJsBridgeCallBack != null) {
            mVrViewJsBridgeCallBack.checkReConnectLive();
        }
    }

    public void setActionListener(OnHandlerActionListener listener) {
        mListener = listener;
    }

    public OnHandlerActionListener getListener() {
        return mListener;
    }

    public void setOnHandlerActionListenerCallBack(OnHandlerActionListener.CallBack callBack) {
        mOnHandlerActionListenerCallBack = callBack;
    }

    public String getCurrentUrl() {
        return mUrl;
    }

    public void reportBridgeDebugInfo(String info, String extra) {
        Object object = getInnerContext();
        if (object == null) {
            object = getActivity();
        }

        // Reaches the event callback only when the view's context itself implements
        // WebViewEventCallBack.
        if (object instanceof WebViewEventCallBack) {
            WebViewEventCallBack callBack = (WebViewEventCallBack) object;
            callBack.reportBridgeDebugEvent(info, extra);
        }
    }

    public void reportDebugEventInfo(String info, String extra) {
        Object object = getInnerContext();
        if (object == null) {
            object = getActivity();
        }

        // Same lookup as reportBridgeDebugInfo, but it reports an event instead of a bridge
        // message.
        if (object instanceof WebViewEventCallBack) {
            WebViewEventCallBack callBack = (WebViewEventCallBack) object;
            callBack.reportEventDebugEvent(info, extra);
        }
    }

    public void forceFinish() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Acts only for the file-chooser request code; any other code leaves the array callback
        // pending.
        if (requestCode != BridgeUtil.FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // A single data URI replaces the ClipData items when both are present. A cancelled or
            // empty result delivers null, which tells the WebView nothing was chosen.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    public void onFileChooseResultBack(int requestCode, int resultCode, Intent intent) {
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return;
        }

        // The array callback takes priority. The single-URI callback gets intent.getData() on
        // RESULT_OK and null otherwise, and it is checked without any request code.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    public void onViewConfigurationChanged(Configuration newConfig) {
        if (mVrViewJsBridgeCallBack != null) {
            // Any orientation other than landscape, including undefined, is sent to the page as
            // "Portrait".
            String value = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait";
            mVrViewJsBridgeCallBack.listenWebViewState("orientation", value);
        }
    }
}
