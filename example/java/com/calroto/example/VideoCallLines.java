package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.BusinessServer;

/**
 * The example's lines for a screen that a host app opens with an Intent, such as the video-call
 * screen (see README.md): the business server's replacement, the page's calls into the screen's
 * WebView, the remote side of the TRTC room. While the screen lives, each line waits for its work
 * in other threads, does the system's part (turning the screen) and prints what changed.
 */
class VideoCallLines {
    private final Host host;
    private String businessBase;
    /** The Activity that `open` opened, while it lives. */
    private Activity screen;
    private final Map<String, String> views = new HashMap<>();
    private final Set<String> channels = new HashSet<>();
    private String trtc = "";
    private int logged;

    VideoCallLines(Host host) {
        this.host = host;
    }

    /** Puts the business server's address in place of {business}. */
    String withBusinessServer(String line) {
        return businessBase == null ? line : line.replace("{business}", businessBase);
    }

    /** Starts the business server's replacement, serving the folder. */
    void startBusinessServer(String webRoot) throws Exception {
        BusinessServer server = new BusinessServer(new File(webRoot), text -> host.print("business " + text));
        businessBase = server.start().replaceAll("/$", "");
        host.print("business server at " + businessBase + " (uploads in " + server.uploads() + ")");
    }

    /**
     * A host app opens the Activity with an explicit Intent whose extras are the JSON object's
     * members: strings, numbers and booleans as they are, objects and arrays as their JSON text.
     */
    void open(String className, String extrasJson) throws Exception {
        Class<? extends Activity> cls = Class.forName(className).asSubclass(Activity.class);
        Intent intent = new Intent(host.page, cls);
        for (Map.Entry<String, Object> extra : JSON.parseObject(extrasJson).entrySet()) {
            Object value = extra.getValue();
            if (value instanceof Boolean) intent.putExtra(extra.getKey(), (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(extra.getKey(), (Integer) value);
            else if (value instanceof Long) intent.putExtra(extra.getKey(), (Long) value);
            else if (value instanceof Number) intent.putExtra(extra.getKey(), ((Number) value).doubleValue());
            else intent.putExtra(extra.getKey(), value instanceof String ? (String) value : JSON.toJSONString(value));
        }
        host.page.startActivity(intent);
        host.settle();
        screen = host.openActivity(cls);
        views.clear();
    }

    private WebView webView() {
        List<View> all = new ArrayList<>();
        Host.views(screen.getWindow().getDecorView(), all);
        return (WebView) all.stream().filter(v -> v instanceof WebView).findFirst()
                .orElseThrow(() -> new IllegalStateException("no WebView"));
    }

    /**
     * The page calls a method of the named JavaScript interface with the JSON values as its
     * (string) arguments, on a JavaBridge thread as a WebView does.
     */
    void js(String name, String methodAndArgs) throws Exception {
        Object jsInterface = shadowOf(webView()).getJavascriptInterface(name);
        if (jsInterface == null) throw new IllegalArgumentException("no JavaScript interface " + name);
        String[] parts = methodAndArgs.split("\\s+", 2);
        Method method = Arrays.stream(jsInterface.getClass().getMethods())
                .filter(m -> m.getName().equals(parts[0]) && m.isAnnotationPresent(JavascriptInterface.class))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no method " + parts[0]));
        method.setAccessible(true);
        JsonReader reader = new JsonReader(new StringReader(parts.length > 1 ? parts[1] : ""));
        reader.setLenient(true);
        Object[] args = new Object[method.getParameterCount()];
        for (int i = 0; i < args.length && reader.peek() != JsonToken.END_DOCUMENT; i++) {
            JsonElement value = JsonParser.parseReader(reader);
            args[i] = value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        Exception[] thrown = new Exception[1];
        Thread bridge = new Thread(() -> {
            try {
                method.invoke(jsInterface, args);
            } catch (Exception e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join(5000);
        if (thrown[0] != null) throw thrown[0];
    }

    /**
     * The page, through the WebView's engine: `link <url>` follows a link (the WebViewClient may
     * take it, else the engine loads it); `fullscreen` puts its video in full screen through the
     * WebChromeClient, `fullscreen exit` takes it back.
     */
    void page(String what, String argument) {
        WebView view = webView();
        if ("link".equals(what)) {
            if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, argument)) view.loadUrl(argument);
        } else if (argument.isEmpty()) {
            shadowOf(view).getWebChromeClient().onShowCustomView(new FrameLayout(view.getContext()),
                    () -> host.print("page video left full screen"));
        } else {
            shadowOf(view).getWebChromeClient().onHideCustomView();
        }
    }

    /**
     * The remote side of the TRTC room, as the cloud tells the listener: `enter <userId> [<user
     * JSON>]` (the user's own app first registers the user JSON with the business server),
     * `leave <userId>`, `video|audio <userId> on|off`, `error <code> <message>`.
     */
    void remote(String what, String arguments) throws Exception {
        String[] args = arguments.split("\\s+", 2);
        TRTCCloudListener listener = TRTCCloud.sharedInstance(host.page).getListener();
        switch (what) {
            case "enter":
                if (args.length > 1) {
                    JSONObject user = JSON.parseObject(args[1]);
                    user.put("userId", args[0]);
                    new OkHttpClient().newCall(new Request.Builder().url(businessBase + "/user/addUser")
                            .post(RequestBody.create(MediaType.parse("application/json"), user.toJSONString())).build())
                            .execute().close();
                }
                listener.onRemoteUserEnterRoom(args[0]);
                break;
            case "leave":
                listener.onRemoteUserLeaveRoom(args[0], 0);
                break;
            case "video":
                listener.onUserVideoAvailable(args[0], "on".equals(args[1]));
                break;
            case "audio":
                listener.onUserAudioAvailable(args[0], "on".equals(args[1]));
                break;
            default:
                listener.onError(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "", new Bundle());
        }
    }

    /**
     * While the opened screen lives, a line's work may go on in other threads: this runs until
     * nothing is printed or queued for 300 ms (10 s at most), reporting what changed.
     */
    void quiet() throws InterruptedException {
        for (int i = 0, quietRounds = 0; screen != null && i < 200 && quietRounds < 6; i++) {
            int printed = host.output.size();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            host.settle();
            report();
            quietRounds = idle && host.output.size() == printed ? quietRounds + 1 : 0;
            Thread.sleep(50);
        }
    }

    /**
     * Does the system's part for the screen (turns it as it asks; keeps the pages its WebView
     * loads in its history) and prints what changed: the WebView's loads, the views with an id
     * (shown, text, selected, image), the TRTC state, the notification channels and the WeChat
     * SDK's warnings.
     */
    private void report() {
        Activity activity = screen;
        if (activity.isDestroyed()) {
            screen = null;
            printTrtc(activity);
            return;
        }
        turn(activity);
        List<View> all = new ArrayList<>();
        Host.views(activity.findViewById(android.R.id.content), all);
        StringBuilder changes = new StringBuilder();
        for (View v : all) {
            if (v.getId() == View.NO_ID || v.getId() >>> 24 == 1) continue;
            String name = activity.getResources().getResourceEntryName(v.getId());
            if (v instanceof WebView) printLoads((WebView) v);
            String state = !v.isShown() ? "hidden" : "shown"
                    + (v instanceof TextView && !(v instanceof Button) ? " \"" + ((TextView) v).getText() + "\"" : "")
                    + (v.isSelected() ? " selected" : "")
                    + (v.getBackground() instanceof BitmapDrawable ? " image " + ((BitmapDrawable) v.getBackground()).getBitmap().getWidth()
                    + "x" + ((BitmapDrawable) v.getBackground()).getBitmap().getHeight() : "");
            String before = views.put(name, state);
            if (!state.equals(before) && (before != null || v.isShown())) changes.append(", ").append(name).append(' ').append(state);
        }
        if (changes.length() > 0) host.print("screen " + changes.substring(2));
        printTrtc(activity);
        for (NotificationChannel channel : ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()) {
            if (channels.add(channel.getId())) {
                host.print("notification channel " + channel.getId() + " \"" + channel.getName() + "\" importance "
                        + channel.getImportance() + (channel.canShowBadge() ? " badge" : ""));
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem log = logs.get(logged);
            if (log.tag.startsWith("MicroMsg.") && log.type >= android.util.Log.WARN) host.print("wechat sdk " + log.msg);
        }
    }

    /** The device turns the screen when the Activity asks for the other orientation. */
    private void turn(Activity activity) {
        int asked = activity.getRequestedOrientation();
        Configuration now = activity.getResources().getConfiguration();
        boolean landscape = now.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !landscape
                || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && landscape) {
            Configuration turned = new Configuration(now);
            turned.orientation = landscape ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            turned.screenWidthDp = now.screenHeightDp;
            turned.screenHeightDp = now.screenWidthDp;
            host.controller(activity).configurationChange(turned);
            host.print("screen turned to " + (landscape ? "portrait" : "landscape"));
        }
    }

    /** Prints the WebView's new loads; a page (not a script) goes into its history. */
    private void printLoads(WebView view) {
        LoadRecordingWebView web = Shadow.extract(view);
        for (; web.printed < web.loads.size(); web.printed++) {
            String url = web.loads.get(web.printed);
            if (!url.startsWith("javascript:")) web.pushEntryToHistory(url);
            host.print("page loads " + url);
        }
        if (web.getGoBackInvocations() > web.wentBack) host.print("page goes back");
        web.wentBack = web.getGoBackInvocations();
    }

    private void printTrtc(Activity activity) {
        TRTCCloud cloud = TRTCCloud.sharedInstance(activity);
        String now = "out of room";
        if (cloud.isInRoom()) {
            TRTCCloudDef.TRTCParams room = cloud.getRoomParams();
            Map<String, String> remote = new TreeMap<>();
            cloud.getRemoteViews().forEach((user, view) -> remote.put(user, activity.getResources().getResourceEntryName(view.getId())));
            now = "room " + room.roomId + " as " + room.userId + " (app " + room.sdkAppId + ", " + (room.userSig.isEmpty() ? "no" : "signed")
                    + " UserSig), mic " + (!cloud.isLocalAudioStarted() ? "off" : cloud.isLocalAudioMuted() ? "muted" : "on")
                    + ", camera " + (cloud.getLocalPreview() != null && !cloud.isLocalVideoMuted() ? "on" : "off")
                    + (cloud.getVideoMuteImage() != null ? " (mute image " + cloud.getVideoMuteImage().getWidth() + "x"
                    + cloud.getVideoMuteImage().getHeight() + ")" : "") + ", remote views " + remote;
        }
        if (!now.equals(trtc)) host.print("trtc " + (trtc = now));
    }

    /** The system's grant of a screen capture: a media projection that lets the app project video. */
    static Intent screenCaptureToken() {
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default() {
            @Override
            public boolean canProjectVideo() {
                return true;
            }

            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public IBinder asBinder() {
                return token;
            }
        }, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }
}
