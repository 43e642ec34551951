/*
 * Runs a video call that pairs a TRTC room with a web page shown in a WebView. onCreate reads a
 * JSON launch message from the intent and registers the user on a worker thread. Success leads to
 * addRoom, which creates a room, appends its id to htmlUrl and then, on the main thread, calls
 * initView (which loads the page) and enterRoom. The page controls the native side through the
 * JsInterface bridge, which covers muting, camera, menus, screen recording, WeChat sharing and
 * exit, and the activity answers the page through javascript: URLs. Remote users fill nine fixed
 * slots in the order they joined, and each slot's name and avatar are fetched from the server.
 * onDestroy leaves the room, stops recording and the floating service, unregisters from EventBus
 * and destroys the WebView.
 */
package com.example.mylibrary.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mylibrary.R;
import com.example.mylibrary.base.TRTCBaseActivity;
import com.example.mylibrary.http.HttpHelper;
import com.example.mylibrary.http.HttpManagerListener;
import com.example.mylibrary.recordscreen.CompressVideoUtils;
import com.example.mylibrary.recordscreen.MediaProjectionHelper;
import com.example.mylibrary.recordscreen.NotificationHelper;
import com.example.mylibrary.recordscreen.interfaces.AllowRecorderListener;
import com.example.mylibrary.recordscreen.interfaces.MediaProjectionNotificationEngine;
import com.example.mylibrary.recordscreen.interfaces.MediaRecorderCallback;
import com.example.mylibrary.redpoint.Event;
import com.example.mylibrary.redpoint.FloatingService;
import com.example.mylibrary.utils.DownloadDrawableUtil;
import com.example.mylibrary.utils.DownloadSaveImg;
import com.example.mylibrary.utils.GenerateTestUserSig;
import com.example.mylibrary.utils.ShareOrExit;
import com.example.mylibrary.utils.Util;
import com.example.mylibrary.utils.WXChatInvitationUtil;
import com.example.mylibrary.widget.MyDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Most string fields are filled in onCreate from the launch message. They are later read from
 * worker threads, HTTP callbacks and the JavaScript bridge, so their values must be set before
 * those paths start.
 */
@NBSInstrumented
public class VideoCallingActivity extends TRTCBaseActivity implements View.OnClickListener {
    private static final String TAG = VideoCallingActivity.class.getSimpleName();

    private static final int                 OVERLAY_PERMISSION_REQ_CODE = 1234;

    public NBSTraceUnit _nbs_trace;

    /**
     * Set in enterRoom and set back to null in exitRoom. muteVideo and muteAudio return early
     * while it is null, and the mute-image callback in getURLimage checks it as well.
     */
    private TRTCCloud              mTRTCCloud;
    private TXCloudVideoView      mTXCVVLocalPreviewView;
    /**
     * Taken from mTRTCCloud in enterRoom. The camera-switch and audio-route branches of onClick
     * use it, so those buttons only work once enterRoom has run.
     */
    private TXDeviceManager mTXDeviceManager;
    private Button            mButtonMuteVideo;
    private Button            mButtonMuteAudio;
    private Button            mButtonSwitchCamera;
    private Button            mButtonAudioRoute;

    /**
     * mRemoteUidList holds remote user ids in join order. The three view lists are parallel, with
     * nine entries each filled in initView. Index i in every list is the same on-screen slot,
     * which shows the user at position i of mRemoteUidList.
     */
    private List<String> mRemoteUidList;
    private List<TXCloudVideoView> mRemoteViewList;
    private List<TextView> mTextViewList;
    private List<RelativeLayout> mRelativeLayoutList;

    /**
     * Flipped before each switchCamera call and also passed to startLocalPreview, so a preview
     * restarted by muteVideo uses the camera the user picked last.
     */
    private boolean     mIsFrontCamera  = true;
    private int         mUserCount      = 0;
    /**
     * true selects the speakerphone. onClick flips the flag before applying it, so the first tap
     * switches to the earpiece.
     */
    private boolean     mAudioRouteFlag = true;
    private WebView mWebView;
    /**
     * Filled from the launch message. htmlUrl is the page address and gains a roomId parameter
     * once room/add answers. baseUrl is the server root for every HTTP call and for avatar paths.
     */
    private String htmlUrl,baseUrl,wsUrl,mUserId,userName,imgResUrl,originId,wechat_appid,wechat_secret,type,message;
    private FrameLayout mFrameLayout;
    private ImageView txcvv_add;
    private RelativeLayout rlMenu;
    private LinearLayout ll_bottom_view;
    /**
     * Room id from the room/add response. It stays 0 until that answer arrives and is then used
     * for TRTC entry, the page URL, invitations, exit reports and user lookups.
     */
    private int roomNumber;
    private IWXAPI wxAPI;
    private HorizontalScrollView hsv_video;
    /**
     * Boolean.parseBoolean is true only for the text "true", ignoring case. A missing key gives an
     * empty string through optString, so plain HTTP is chosen.
     */
    private boolean isSSL;
    /**
     * Side length in pixels of the square thumbnail attached to images shared to WeChat.
     */
    private static final int THUMB_SIZE = 150;
    private String mRoomId;

    /**
     * Slides the bottom share menu in from the bottom.
     */
    private void showBottomMenu() {
        // The container becomes visible before the panel animates, so the slide can be seen. The
        // panel starts one full height of itself below its place (1.0 relative to self) and moves
        // up to 0 over 500 ms.
        rlMenu.setVisibility(View.VISIBLE);
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        ll_bottom_view.startAnimation(mShowAction);
    }
    /**
     * Slides the bottom share menu out and hides it when the animation ends.
     */
    private void hideBottomMenu() {
        // The reverse of showBottomMenu: the panel moves from 0 down to one height of itself over
        // 200 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden only after the slide has finished. Hiding it at the
                // start would cut the animation off.
                rlMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mHiddenAction.setDuration(200);
        ll_bottom_view.startAnimation(mHiddenAction);
    }
    /**
     * Requests the runtime permissions on Android 6.0+ if any of them is missing.
     */
    private void checkNeedPermissions() {
        // Below API 23, permissions are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissionString[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            // The bound 5 matches the array length. The first missing permission requests the
            // whole array at once with code 101 and then returns, so at most one system dialog is
            // raised per call.
            for (int i = 0; i < 5; i++) {
                String permission = permissionString[i];
                int res = checkSelfPermission(permission);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissionString, 101);
                    return;
                }
            }
        }
    }
    /**
     * EventBus delivers this on the main thread while the activity is registered, from onCreate
     * until onDestroy. Only code 1000 opens the end-recording dialog; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if (event.getMessage() == 1000){
            showEndRecordingDialog("\u662f\u5426\u7ed3\u675f\u6b64\u6b21\u4e91\u5f55\u5236\uff1f");
        }
    }
    /**
     * Sets up the window and reads the launch message, then starts the registration chain on a
     * worker thread. The room, the page and the call views are only set up later, by the callbacks
     * of that chain.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to come before setContentView. Calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and above the status bar is drawn in the primary color with the
        // light-status-bar flag, which asks for dark icons.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.videocall_activity_calling);
        // Registered at once so a recording event can reach onEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        checkNeedPermissions();
        // Everything below depends on the "message" extra. Without it, message stays null, the
        // parsing block is skipped, and htmlUrl and the other fields stay null.
        Intent intent = getIntent();
        if (intent!=null){
            if (intent.getStringExtra("message")!=null){
                message = intent.getStringExtra("message");
                Log.d("11111111","message received");
            }
        }
        // Every field is read with optString, so a missing key gives an empty string instead of
        // throwing. Only malformed JSON reaches the catch, and any field not yet read then stays
        // null.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject result = new JSONObject(message);
                String userToken = result.optString("userToken");
                String agentId = result.optString("agentId");
                String bankName = result.optString("bankName");
                String userId = result.optString("userId");
                String viewUrl = result.optString("viewUrl");
                String customerId = result.optString("customerId");
                String productId = result.optString("productId");
                String phone = result.optString("phone");
                String userName = result.optString("userName");
                imgResUrl = result.optString("imgResUrl");
                wechat_appid = result.optString("wechat_appid");
                wechat_secret = result.optString("wechat_secret");
                baseUrl = result.optString("baseUrl");
                wsUrl = result.optString("wsUrl");
                originId = result.optString("originId");
                type = result.optString("type");
                // Example: "TRUE" gives true, while "1" or "yes" give false.
                isSSL = Boolean.parseBoolean(result.optString("isSSL"));
                // commit writes each value before returning, unlike apply. Two separate edit calls
                // each write one key.
                getSharedPreferences("config",MODE_PRIVATE).edit().putBoolean("isSSL",isSSL).commit();
                getSharedPreferences("config",MODE_PRIVATE).edit().putString("wechat_appid",wechat_appid).commit();
                mUserId = userId;
                this.userName = userName;
                // Each value passes through Uri.encode, so characters such as & or spaces cannot
                // split the query. Example: userId "a b" becomes "userId=a%20b". baseUrl must end
                // with a slash because "app/index.html" is appended directly. The roomId parameter
                // is added later, in addRoom.
                htmlUrl = baseUrl + "app/index.html?&userId=" + Uri.encode(userId)  + "&wsUrl=" + Uri.encode(wsUrl)+"&role=0"
                        + "&customerId=" + Uri.encode(customerId) + "&productId=" + Uri.encode(productId) + "&userToken=" + Uri.encode(userToken) + "&agentId="
                        + Uri.encode(agentId) + "&viewUrl=" + Uri.encode(viewUrl) + "&bankName=" + Uri.encode(bankName) + "&userName=" + Uri.encode(this.userName) + "&phone=" + Uri.encode(phone);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // The WeChat API is created and registered with the app id from the message. The same
        // instance serves the invitations and shareH5Pic.
        wxAPI = WXAPIFactory.createWXAPI(this, wechat_appid, true);
        wxAPI.registerApp(wechat_appid);
        hsv_video = findViewById(R.id.hsv_video);

        // getSize gives the app's display size in pixels. Screens up to 1920 px tall get a bottom
        // margin of 12 % of that height. Example: 1920 px gives (int) 230.4 = 230 px.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenHeight = point.y;
        if (screenHeight <= 1920){
            // On smaller screens lift the remote video strip above the bottom bar
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hsv_video.getLayoutParams();
            lp.bottomMargin = (int) (screenHeight*0.12);
            hsv_video.setLayoutParams(lp);
        }
        ((TextView)findViewById(R.id.tv_txcvv_main)).setText(userName);
        // The remote-video strip starts hidden. The page reveals it through onLoadFinish or
        // onOpenIsMainH5, and rotation also changes it in onConfigurationChanged.
        hsv_video.setVisibility(View.GONE);
        rlMenu = findViewById(R.id.rlMenu);
        // Tapping the dim area around the menu closes it. The onClickEventEnter and
        // onClickEventExit calls wrap each click handler for the tracing library.
        rlMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hideBottomMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ll_bottom_view = findViewById(R.id.ll_bottom_view);

        // Register the user on the server, then create the room
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                // preRunMethod and sufRunMethod bracket each Runnable body for the tracing
                // library. The body sits between them so its run time is measured.
                NBSRunnableInstrumentation.preRunMethod(this);
                String registerData = null;
                try {
                    JSONObject requestParam = new JSONObject();
                    requestParam.put("userId", mUserId);
                    requestParam.put("userName", userName);
                    requestParam.put("imageUrl", imgResUrl);
                    registerData = requestParam.toString();
                } catch (Exception e) {
                    e.getMessage();
                }
                // Step one of the chain. Only HTTP 200 from user/addUser leads to addRoom; any
                // other code is passed to this listener's own onFail.
                HttpHelper.sendJsonPost(baseUrl,isSSL, registerData, "user/addUser", new HttpManagerListener() {
                    @Override
                    public void onSuccess(String result, int code) {
                        if(code==200){
                            addRoom();
                        } else {
                            onFail(result, code);
                        }
                    }

                    @Override
                    public void onFail(String result, int code) {
                        // runOnUiThread keeps the toast on the main thread, whichever thread the
                        // listener is called on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoCallingActivity.this, "\u7528\u6237\u6ce8\u518c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Step two of the chain: asks room/add for a room created by mUserId from an Android device.
     * The room id is read from the numeric body field of the JSON reply.
     */
    private void addRoom() {
        Log.d("createId=====", mUserId);
        String roomJson = null;
        try {
            JSONObject requestParam = new JSONObject();
            requestParam.put("createId", mUserId);
            requestParam.put("device", "Android");
            roomJson = requestParam.toString();
        } catch (Exception e) {
            e.getMessage();
        }
        HttpHelper.sendJsonPost(baseUrl,isSSL, roomJson, "room/add", new HttpManagerListener() {
            @Override
            public void onSuccess(String result, int code) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // optInt returns 0 when body is absent or not a number.
                    roomNumber = resultJson.optInt("body");
                    // The room id joins the page URL here. initData loads htmlUrl, and it runs
                    // only after this line, through initView.
                    htmlUrl += "&roomId=" + roomNumber;
                    VideoCallingActivity.this.runOnUiThread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // checkPermission comes from the base activity. When it returns false
                            // nothing runs here; onPermissionGranted, overridden below, runs the
                            // same initView-then-enterRoom pair.
                            if (checkPermission()) {
                                initView();
                                enterRoom();
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            // A failed room request does nothing, so initView and enterRoom are not reached from
            // this path.
            @Override
            public void onFail(String result, int code) {
            }
        });
    }

    /**
     * Tags a WeChat request with the given prefix plus the current time in milliseconds. Example:
     * prefix "img" at time 42 gives "img42"; a null prefix gives "42".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Binds the views and click handlers and fills the three slot lists. It then calls initData,
     * which configures and loads the page. It must run on the main thread, because it touches
     * views.
     */
    private void initView() {
        mFrameLayout = findViewById(R.id.mFrameLayout);
        txcvv_add = findViewById(R.id.txcvv_add);
        txcvv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                showBottomMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The three share entries differ only in the invitation kind passed as the second
        // argument: "1", "2" or "3". Each closes the menu and reports action 0 to the server.
        findViewById(R.id.tv_share_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                WXChatInvitationUtil.invitation(VideoCallingActivity.this,"1",roomNumber,type,originId,userName,wxAPI);
                hideBottomMenu();
                // The report runs on a new thread so it stays off the main thread. It reads
                // mUserId, roomNumber, baseUrl and isSSL as they are when the thread runs.
                new Thread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ShareOrExit.shareOrExit(0,mUserId,roomNumber,baseUrl,isSSL);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }).start();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.tv_share_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                WXChatInvitationUtil.invitation(VideoCallingActivity.this,"2",roomNumber,type,originId,userName,wxAPI);
                hideBottomMenu();
                new Thread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ShareOrExit.shareOrExit(0,mUserId,roomNumber,baseUrl,isSSL);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }).start();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.tv_share_experts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                WXChatInvitationUtil.invitation(VideoCallingActivity.this,"3",roomNumber,type,originId,userName,wxAPI);
                hideBottomMenu();
                new Thread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ShareOrExit.shareOrExit(0,mUserId,roomNumber,baseUrl,isSSL);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }).start();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                hideBottomMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // finish comes first, and onDestroy then leaves the room. The exit report with
                // action 2 still runs on its own thread, the same as in the bridge's
                // onDestroyActivity.
                finish();
                new Thread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ShareOrExit.shareOrExit(2,mUserId,roomNumber,baseUrl,isSSL);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }).start();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The local preview view also gets the host's avatar as its background at the end of
        // initView, and muteVideo draws the camera into it.
        mTXCVVLocalPreviewView = findViewById(R.id.txcvv_main);
        mButtonMuteVideo = findViewById(R.id.btn_mute_video);
        mButtonMuteAudio = findViewById(R.id.btn_mute_audio);
        mButtonSwitchCamera = findViewById(R.id.btn_switch_camera);
        mButtonAudioRoute = findViewById(R.id.btn_audio_route);
        mWebView = findViewById(R.id.my_webview);
        mButtonMuteVideo.setOnClickListener(this);
        mButtonMuteAudio.setOnClickListener(this);
        mButtonSwitchCamera.setOnClickListener(this);
        mButtonAudioRoute.setOnClickListener(this);
        // The nine entries are added in order 1 to 9, so index i means the same slot in each list.
        // refreshRemoteVideoViews, onRemoteUserLeaveRoom and queryUsers rely on this.
        mRemoteUidList = new ArrayList<String>();
        mTextViewList = new ArrayList<TextView>();
        mTextViewList.add(findViewById(R.id.tv_trtc_view_1));
        mTextViewList.add(findViewById(R.id.tv_trtc_view_2));
        mTextViewList.add(findViewById(R.id.tv_trtc_view_3));
        mTextViewList.add(findViewById(R.id.tv_trtc_view_4));
        mTextViewList.add(findViewById(R.id.tv_trtc_view_5));
        mTextViewList.add(findViewById(R.id.tv_trtc_view_6));
        mTextViewList.add(findViewById(R.id.tv_trtc_view_7));
        mTextViewList.add(findViewById(R.id.tv_trtc_view_8));
        mTextViewList.add(findViewById(R.id.tv_trtc_view_9));


        mRelativeLayoutList = new ArrayList<RelativeLayout>();
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_1));
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_2));
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_3));
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_4));
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_5));
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_6));
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_7));
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_8));
        mRelativeLayoutList.add(findViewById(R.id.rl_trtc_view_9));


        mRemoteViewList = new ArrayList<TXCloudVideoView>();
        mRemoteViewList.add(findViewById(R.id.trtc_view_1));
        mRemoteViewList.add(findViewById(R.id.trtc_view_2));
        mRemoteViewList.add(findViewById(R.id.trtc_view_3));
        mRemoteViewList.add(findViewById(R.id.trtc_view_4));
        mRemoteViewList.add(findViewById(R.id.trtc_view_5));
        mRemoteViewList.add(findViewById(R.id.trtc_view_6));
        mRemoteViewList.add(findViewById(R.id.trtc_view_7));
        mRemoteViewList.add(findViewById(R.id.trtc_view_8));
        mRemoteViewList.add(findViewById(R.id.trtc_view_9));
        // This static switch applies to every WebView in the app's process, not only mWebView.
        WebView.setWebContentsDebuggingEnabled(true);
        initData();
        // The host's avatar from imgResUrl is drawn as the background of the local video view.
        new DownloadDrawableUtil(mTXCVVLocalPreviewView).loadBackground(imgResUrl);
    }

    /**
     * Sets the recording notification and the WebView settings and link rules. It then posts the
     * page load and the bridge setup to the WebView, so they run on the main thread after the
     * current message.
     */
    @SuppressLint("NewApi")
    public void initData() {
        // Notification shown while the screen recording service runs
        MediaProjectionHelper.getInstance().setNotificationEngine(new MediaProjectionNotificationEngine() {
            @Override
            public Notification getNotification() {
                // A new notification is built each time the helper asks for one. setOngoing stops
                // the user from swiping it away while recording runs.
                return NotificationHelper.getInstance(VideoCallingActivity.this)
                        .createSystem().setOngoing(true).setTicker("\u542f\u52a8\u5f55\u5c4f\u670d\u52a1")
                        .setContentText("\u542f\u52a8\u5f55\u5c4f\u670d\u52a1").setDefaults(Notification.DEFAULT_ALL)
                        .build();
            }
        });
        // isExternalStorageLegacy exists only from API 29, hence the guard. Its result is only
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.i("1111111", "\u662f\u5426\u6709\u5185\u5b58\u5361" + Environment.isExternalStorageLegacy());
        }
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Only the later of the two calls takes effect, so pages use LOAD_DEFAULT caching.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // A wide viewport with overview mode lets the page's viewport tag set the layout width,
        // and the page starts zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, http resources inside an https page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start audio or video playback without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Keep the business server's pages inside this WebView, which exposes the bridge; other sites open outside
        NBSWebLoadInstrument.setWebViewClient(mWebView, new NBSWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri page = Uri.parse(url), server = Uri.parse(baseUrl);
                if (TextUtils.equals(page.getScheme(), server.getScheme()) && TextUtils.equals(page.getHost(), server.getHost())
                        && page.getPort() == server.getPort()) {
                    NBSWebLoadInstrument.loadUrl(view, url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, page));
                    } catch (ActivityNotFoundException e) {
                        // No app on the device opens it: the link does nothing
                    }
                }
                // Returning true in both branches stops the WebView from following links routed
                // here on its own. Same-origin pages are loaded explicitly, and other links go to
                // another app.
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        try {
            // Posting defers the load until the WebView has been attached and laid out, which
            // keeps this setup on the main thread.
            mWebView.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    NBSWebLoadInstrument.loadUrl(mWebView, htmlUrl);
                    // The same JsInterface class is registered under two names, exit and start.
                    // The page can reach any bridge method through either name.
                    mWebView.addJavascriptInterface(new JsInterface(VideoCallingActivity.this), "exit");
                    mWebView.addJavascriptInterface(new JsInterface(VideoCallingActivity.this), "start");
                    mWebView.setWebChromeClient(new WebChromeClient() {
                        // Full-screen view requested by the page (e.g. video) and its callback
                        private View mCustomView;
                        private WebChromeClient.CustomViewCallback mCustomViewCallback;

                        @Override
                        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                            // No dialog is ever shown. window.prompt gets null in the page,
                            // window.alert returns at once, and window.confirm yields false.
                            result.cancel();
                            return true;
                        }

                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            result.confirm();
                            return true;
                        }

                        @Override
                        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                            result.cancel();
                            return true;
                        }
                        @Override
                        public void onShowCustomView(View view, CustomViewCallback callback) {
                            // if a view already exists then immediately terminate the new one
                            super.onShowCustomView(view, callback);
                            if (mCustomView != null) {
                                callback.onCustomViewHidden();
                                return;
                            }
                            // The page's full-screen view replaces the WebView inside mFrameLayout
                            // and portrait is swapped for landscape. onConfigurationChanged then
                            // switches to full screen and hides the strip.
                            mCustomView = view;
                            mFrameLayout.addView(mCustomView);
                            mCustomViewCallback = callback;
                            mWebView.setVisibility(View.GONE);
                            VideoCallingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        @Override
                        public void onHideCustomView() {
                            // The WebView is shown again before the null check, so it comes back
                            // even when no custom view is held. The callback is told the view is
                            // gone, and portrait is requested again.
                            mWebView.setVisibility(View.VISIBLE);
                            if (mCustomView == null)
                                return;

                            mCustomView.setVisibility(View.GONE);
                            mFrameLayout.removeView(mCustomView);
                            mCustomViewCallback.onCustomViewHidden();
                            mCustomView = null;
                            VideoCallingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            super.onHideCustomView();
                        }
                    });
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }catch (Exception e){
            e.getMessage();
        }

    }

    /**
     * Switches between full screen in landscape and normal window in portrait,
     * hiding the remote video strip in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this instead of recreating the activity only for changes the manifest
        // declares the activity handles itself. Orientations other than portrait and landscape
        // change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                hsv_video.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                hsv_video.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts the floating-window service unless FloatingService.isStarted is already set. On API
     * 23 and above without overlay permission, it opens the system settings screen with request
     * code 0, and onActivityResult starts the service if permission was then granted. Below API 23
     * nothing happens.
     */
    public void startFloatingService() {
        if (FloatingService.isStarted) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "\u5f53\u524d\u65e0\u6743\u9650\uff0c\u8bf7\u6388\u6743", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                this.startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent(this, FloatingService.class);
                // The extra is true only for the first start made from here, and is false
                // afterwards.
                intent.putExtra("isFirstStart", isFirstStart);
                startService(intent);
                isFirstStart = false;
            }
        }
    }

    /**
     * Read and cleared only by startFloatingService. The start made from onActivityResult sends no
     * such extra.
     */
    private boolean isFirstStart = true;

    /**
     * Joins room roomNumber as mUserId in video-call mode, with the signature from
     * GenerateTestUserSig. The listener is set before enterRoom so no early callback is missed.
     * Only audio starts here; the camera starts on the first muteVideo tap, and getURLimage sets
     * the picture shown while it is off.
     */
    private void enterRoom() {
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));
        mTXDeviceManager = mTRTCCloud.getDeviceManager();
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = GenerateTestUserSig.getSdkAppId(this);
        trtcParams.userId = mUserId;
        trtcParams.roomId = roomNumber;
        trtcParams.userSig = GenerateTestUserSig.genTestUserSig(trtcParams.userId,this);
        // Local audio capture starts before entering, so the others hear this user from the moment
        // they join.
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // The mute image is fetched after enterRoom was issued. Its callback checks mTRTCCloud
        // again, in case exitRoom ran in between.
        getURLimage();

    }

    /**
     * Asks whether to end the cloud recording. Yes tells the page through
     * javascript:finishRecord(), closes the dialog, and stops the floating service and the
     * recorder. No closes the dialog and resumes the recorder, which offScreenRecording had
     * paused.
     */
    private void showEndRecordingDialog(String message){
        MyDialog dialog = new MyDialog(this, R.style.MyDialog);
        dialog.setMessage(message);
        dialog.setYesOnclickListener("\u7ed3\u675f\u5f55\u5236", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
               // loadUrl on a WebView must run on the main thread. runOnUiThread runs the body at
               // once when the caller is already on it.
               runOnUiThread(new Runnable() {
                   public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                   @Override
                   public void run() {
                       NBSRunnableInstrumentation.preRunMethod(this);
                       NBSWebLoadInstrument.loadUrl(mWebView,"javascript:finishRecord()");
                       dialog.dismiss();
                       stopService(new Intent(VideoCallingActivity.this, FloatingService.class));
                       MediaProjectionHelper.getInstance().stopMediaRecorder(VideoCallingActivity.this);
                       NBSRunnableInstrumentation.sufRunMethod(this);
                   }
               });
            }
        });
        dialog.setNoOnclickListener("\u7ee7\u7eed\u5f55\u5236", new MyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
                // Resumes the recording paused by offScreenRecording.
                MediaProjectionHelper.getInstance().resumeMediaRecorder();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to createVirtualDisplay, whatever its request code. The overlay check
        // below then handles request code 0.
        MediaProjectionHelper.getInstance().createVirtualDisplay(requestCode, resultCode, data, true);
        // Result of the overlay permission screen opened by startFloatingService()
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(this, "\u6388\u6743\u5931\u8d25", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "\u6388\u6743\u6210\u529f", Toast.LENGTH_SHORT).show();
                    // Once the overlay permission is granted, the service is started directly,
                    // without the isFirstStart extra.
                    startService(new Intent(this, FloatingService.class));
                }
            }
        }
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mTRTCCloud) {
            exitRoom();
        }
        stopService(new Intent(this, FloatingService.class));
        MediaProjectionHelper.getInstance().stopMediaRecorder(VideoCallingActivity.this);
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

@Override
public void onBackPressed() {
    // Back first walks the WebView's history. Only when there is no earlier page does the activity
    // close.
    if(mWebView != null && mWebView.canGoBack())
    {
        mWebView.goBack();
    }
    else
    {
        super.onBackPressed();
    }
}

    /**
     * Listens to TRTC SDK callbacks and lays out the remote users' views.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {

        /**
         * A weak reference used only by onError. The other callbacks reach the outer activity
         * directly.
         */
        private WeakReference<VideoCallingActivity> mContext;
        int newIndex;
        String newUserId;
        /**
         * A copy of mRemoteUidList made at the last refresh. onUserVideoAvailable uses it to map a
         * user id to its slot.
         */
        ArrayList<String> newRemoteUidList = new ArrayList<>();

        public TRTCCloudImplListener(VideoCallingActivity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            newUserId = userId;
            mRemoteUidList.add(newUserId);
            refreshRemoteVideoViews();
            newIndex = mRemoteUidList.indexOf(newUserId);
        }


        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            // Example: users [a, b, c] fill slots 0 to 2. When b leaves, the list becomes [a, c],
            // and slot 2 (the new size) is hidden. b's stream stops, and the refresh moves c into
            // slot 1.
            int index = mRemoteUidList.indexOf(userId);
            mRemoteUidList.remove(index);
            // The users after the leaver move up a view: the last view shown is freed
            mRelativeLayoutList.get(mRemoteUidList.size()).setVisibility(View.GONE);
            mTRTCCloud.stopRemoteView(userId);
            refreshRemoteVideoViews();
            // With nobody left, all nine slot containers are hidden again by id.
            if (mRemoteUidList.size() == 0){
                findViewById(R.id.rl_trtc_view_1).setVisibility(View.GONE);
                findViewById(R.id.rl_trtc_view_2).setVisibility(View.GONE);
                findViewById(R.id.rl_trtc_view_3).setVisibility(View.GONE);
                findViewById(R.id.rl_trtc_view_4).setVisibility(View.GONE);
                findViewById(R.id.rl_trtc_view_5).setVisibility(View.GONE);
                findViewById(R.id.rl_trtc_view_6).setVisibility(View.GONE);
                findViewById(R.id.rl_trtc_view_7).setVisibility(View.GONE);
                findViewById(R.id.rl_trtc_view_8).setVisibility(View.GONE);
                findViewById(R.id.rl_trtc_view_9).setVisibility(View.GONE);
            }

        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);

        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // The slot comes from the copy made at the last refresh. When video returns, the small
            // stream is bound to that slot's view. When it stops, the remote view stops but the
            // slot stays visible.
            int index = newRemoteUidList.indexOf(userId);
            if (available) {
                mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, mRemoteViewList.get(index));
            } else {
                mTRTCCloud.stopRemoteView(userId);
            }
        }
        /**
         * Rebinds every remote user to the view at the same position and loads
         * their name and avatar.
         */
        private void refreshRemoteVideoViews() {
            newRemoteUidList.clear();
            if (mRemoteUidList.size() > 0) {
                for (int i = 0; i < mRemoteUidList.size(); ++i) {
                    String strUid = mRemoteUidList.get(i);
                    // Stopping before starting rebinds a user whose slot index has changed since
                    // someone left.
                    mTRTCCloud.stopRemoteView(strUid);
                    newRemoteUidList.add(strUid);
                    mRelativeLayoutList.get(i).setVisibility(View.VISIBLE);
                    mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                    mTRTCCloud.startRemoteView(strUid, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, mRemoteViewList.get(i));
                    final int index = i;
                    // One server lookup per user, each on its own thread, fills that slot's name
                    // and avatar. The slot index is copied into a final local so the thread can
                    // capture it.
                    new Thread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            queryUsers(strUid,index);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }).start();
                }
            }
        }
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            VideoCallingActivity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                // Entering the room failed
                if (errCode == -3301) {
                    activity.exitRoom();
                }
            }
        }
        /**
         * Runs on a refresh worker thread and asks room/queryUser for userId in the current room.
         * The reply's body field is itself JSON text, so it is parsed a second time.
         */
        private void queryUsers(String userId,final int index) {
            String result = null;
            try {
                JSONObject requestParam = new JSONObject();
                requestParam.put("userId",userId);
                requestParam.put("roomId",roomNumber);
                result = requestParam.toString();
            } catch (Exception e) {
                e.getMessage();
            }
            HttpHelper.sendJsonPost(VideoCallingActivity.this.baseUrl,isSSL, result, "room/queryUser", new HttpManagerListener() {
                @Override
                public void onSuccess(String result, int code) {
                    if (!TextUtils.isEmpty(result)){
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            String strJson = resultJson.optString("body");
                            // Example: body "{\"userName\":\"A%20B\",\"imageUrl\":\"img/a.png\"}"
                            // gives the name "A B" and the avatar address baseUrl + "img/a.png".
                            JSONObject jsonObject = new JSONObject(strJson);
                            String userName = jsonObject.optString("userName");
                            String imageUrl = jsonObject.optString("imageUrl");
                            // URLDecoder turns %XX escapes into UTF-8 text and turns + into a
                            // space. A broken escape throws and is caught below, and the slot
                            // keeps its old name.
                            String decodedName = URLDecoder.decode(userName,"utf-8");
                            VideoCallingActivity.this.runOnUiThread(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    // The index was fixed when the lookup started, so the name and
                                    // avatar go to the slot the user held at that refresh.
                                    mTextViewList.get(index).setText(decodedName);
                                    new DownloadDrawableUtil(mRemoteViewList.get(index)).loadBackground(baseUrl+imageUrl);
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            });

                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
                // A failed lookup leaves the slot's previous name and background unchanged.
                @Override
                public void onFail(String result, int code) {
                }
            });
        }


    }

    /**
     * Stops local audio and preview, leaves the room and detaches the listener, then drops and
     * destroys the shared instance. Afterwards muteVideo and muteAudio return early. Callers are
     * onDestroy, onError and offScreenRecording.
     */
    private void exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
        }
        mTRTCCloud = null;
        // Destroys the shared instance even when mTRTCCloud was already null. A later enterRoom
        // would get a fresh instance from sharedInstance.
        TRTCCloud.destroySharedInstance();
    }

    @Override
    protected void onPermissionGranted() {
        initView();
        enterRoom();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btn_mute_video) {
            muteVideo();
        } else if (id == R.id.btn_mute_audio) {
            muteAudio();
        } else if (id == R.id.btn_switch_camera) {
            mIsFrontCamera = !mIsFrontCamera;
            mTXDeviceManager.switchCamera(mIsFrontCamera);
        } else if (id == R.id.btn_audio_route) {
            mAudioRouteFlag = !mAudioRouteFlag;
            mTXDeviceManager.setAudioRoute(mAudioRouteFlag ? TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone
                    : TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The button's selected state means the camera is showing. A selected tap mutes video and
     * stops the preview. An unselected tap unmutes and starts the preview with the camera chosen
     * last. The state is then flipped. The first tap turns the camera on, because enterRoom starts
     * audio only.
     */
    private void muteVideo() {
        if (mTRTCCloud == null) {
            return;
        }
        boolean selected = mButtonMuteVideo.isSelected();
        if (selected) {
            mTRTCCloud.muteLocalVideo(true);
            mTRTCCloud.stopLocalPreview();
        } else {
            mTRTCCloud.muteLocalVideo(false);
            mTRTCCloud.startLocalPreview(mIsFrontCamera, mTXCVVLocalPreviewView);
        }
        mButtonMuteVideo.setSelected(!selected);
    }

    /**
     * A selected button means the microphone is muted. An unselected tap mutes it and a selected
     * tap unmutes it, after which the state flips. The page's onSoundOffOrOn reaches this same
     * toggle.
     */
    private void muteAudio() {
        if (mTRTCCloud == null) {
            return;
        }
        boolean selected = mButtonMuteAudio.isSelected();
        if (selected) {
            mTRTCCloud.muteLocalAudio(false);
        } else {
            mTRTCCloud.muteLocalAudio(true);
        }
        mButtonMuteAudio.setSelected(!selected);
    }
    /**
     * Downloads imgResUrl on a worker thread. On the main thread it mutes local video and sets
     * that bitmap, at 5 frames per second, as what others see while the camera is off.
     */
    public void getURLimage() {
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // try-with-resources closes the stream even when decoding throws. Any failure
                // skips the mute image.
                try (InputStream in = new URL(imgResUrl).openStream()) {
                    final Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (mTRTCCloud != null) {
                                // Local video is muted here too, so it stays off until muteVideo
                                // turns it on.
                                mTRTCCloud.muteLocalVideo(true);
                                mTRTCCloud.setVideoMuteImage(bitmap, 5);
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();

    }
    /**
     * Fetches the image at pathUrl off the main thread. On the main thread it builds a WeChat
     * image message with a 150 by 150 thumbnail and sends it to a chat session.
     */
    private void shareH5Pic(final String pathUrl){
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try (InputStream in = new URL(pathUrl).openStream()) {
                    final Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            WXImageObject imageObject = new WXImageObject(bitmap);
                            WXMediaMessage mediaMessage = new WXMediaMessage();
                            mediaMessage.mediaObject = imageObject;
                            // createScaledBitmap must run before recycle, because recycle releases
                            // the source bitmap's pixels.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                            bitmap.recycle();
                            mediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction tag is "img" followed by the current milliseconds.
                            req.transaction = VideoCallingActivity.this.buildTransaction("img");
                            req.message = mediaMessage;
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            VideoCallingActivity.this.wxAPI.sendReq(req);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * The tracing library sees each touch before normal dispatch. The return value is still that
     * of the framework.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The begin and end hooks wrap each lifecycle super call, so the tracing library can time
        // it.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    // Methods called from the page's JavaScript
    private class JsInterface {
        private Context mContext;
        public JsInterface(Context context) {
            mContext = context;
        }
        /**
         * Bridge methods are called on a WebView background thread, so each view change here is
         * posted with runOnUiThread. This one shows the remote-video strip once the page reports
         * it has loaded.
         */
        @JavascriptInterface
        public void onLoadFinish(){
            // hsv_video may only be touched on the main thread.
            runOnUiThread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    hsv_video.setVisibility(View.VISIBLE);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
        @JavascriptInterface
        public void onDestroyActivity(){
            finish();
                 new Thread(new Runnable() {
                     public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                     @Override
                     public void run() {
                         NBSRunnableInstrumentation.preRunMethod(this);
                         ShareOrExit.shareOrExit(2,mUserId,roomNumber,baseUrl,isSSL);
                         NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                 }).start();
        }
        @JavascriptInterface
        public void onSoundOffOrOn(){
         runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 muteAudio();
             }
         });
        }
        @JavascriptInterface
        public void onScreenRecording(){
            MediaProjectionHelper.getInstance().startService(VideoCallingActivity.this, new AllowRecorderListener() {
                @Override
                public void onAllow() {
                        try{
                            NBSWebLoadInstrument.loadUrl(mWebView,"javascript:allowRecord()");
                            startFloatingService();
                            MediaProjectionHelper.getInstance().startMediaRecorder(new MediaRecorderCallback() {
                                @Override
                                public void onSuccess(File file) {
                                    super.onSuccess(file);
                                    Log.i("00000000","\u5f55\u5c4f\u6210\u529f "+file.getAbsolutePath());
                                    // Compress the recording before it is uploaded
                                    CompressVideoUtils.initSmallVideo();
                                    // The compressor receives the file path, the user and room ids
                                    // and baseUrl.
                                    CompressVideoUtils.compressVideo(file.getAbsolutePath(),VideoCallingActivity.this,mUserId,roomNumber,baseUrl,VideoCallingActivity.this);
                                }
                                @Override
                                public void onFail() {
                                    super.onFail();
                                    Log.e("404========","\u5f55\u5c4f\u5931\u8d25");
                                }
                            });
                        }catch (Exception e){
                            // If starting throws, the floating service and the recorder are
                            // stopped, so no partial recording is left running.
                            e.getMessage();
                            stopService(new Intent(VideoCallingActivity.this, FloatingService.class));
                            MediaProjectionHelper.getInstance().stopMediaRecorder(VideoCallingActivity.this);
                        }
                }
                @Override
                public void onNoAllow() {
                    Log.i("1111111","\u4e0d\u5141\u8bb8\u5f55\u5c4f");
                    NBSWebLoadInstrument.loadUrl(mWebView,"javascript:notAllowRecord()");
                }
            });
        }
        @JavascriptInterface
        public void offScreenRecording(String canceled){
            if(Boolean.parseBoolean(canceled)) {
                stopService(new Intent(VideoCallingActivity.this, FloatingService.class));
                MediaProjectionHelper.getInstance().stopMediaRecorder(VideoCallingActivity.this);
                exitRoom();
            }else {
                // Pause while the user decides whether to end the recording
                MediaProjectionHelper.getInstance().pauseMediaRecorder();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEndRecordingDialog("\u662f\u5426\u7ed3\u675f\u6b64\u6b21\u4e91\u5f55\u5236\uff1f");
                    }
                });
            }

        }
        @JavascriptInterface
        public void onCameraOffOrOn(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    muteVideo();
                }
            });
        }
        @JavascriptInterface
        public void shareH5Image(String url){
            shareH5Pic(url);
        }
        @JavascriptInterface
        public void downloadH5Image(String url){
            new DownloadSaveImg().downloadImg(VideoCallingActivity.this,url);
        }
        @JavascriptInterface
        public void onOpenIsMainH5(String ismain){
            boolean isMainH5 = Boolean.parseBoolean(ismain);
            runOnUiThread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (isMainH5){
                        hsv_video.setVisibility(View.VISIBLE);
                    }else {
                        hsv_video.setVisibility(View.GONE);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });

        }
        @JavascriptInterface
        public void showOrHidenBottomMenu(String show){
            boolean showMenu = Boolean.parseBoolean(show);
            VideoCallingActivity.this.runOnUiThread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (showMenu){
                        showBottomMenu();
                    }else {
                        hideBottomMenu();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
        @JavascriptInterface
        public void invitationPersons(String which){
        WXChatInvitationUtil.invitation(VideoCallingActivity.this,which,roomNumber,type,originId,userName,wxAPI);
        }
    }

}
