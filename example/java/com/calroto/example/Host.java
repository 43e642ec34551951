package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioRecord;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.util.ArrayDeque;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloud;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import server.BusinessServer;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Does the uni-app host's part, under Robolectric: one page Activity, the modules that the calls
 * name (each created once and given the page as its mUniSDKInstance), their @UniJSMethod calls with
 * JSON arguments, and every answer printed. The Activity's results and permission answers go on to
 * the modules as uni-app forwards them. What a device's system or its user would do (start a
 * requested Service, install the app signed, hear sound at the microphone, report a location fix,
 * switch a location provider, finish a started activity, press a dialog button) is done here
 * through Robolectric's shadows.
 */
public class Host {
    private static final String[] MODULE_PACKAGES = {
            "com.calreza.tool.android.",
            "com.calreza.location.android.",
            "com.calreza.recorder.android.",
            "uni.realsee.io.uniplugin_rsvrsdk.",
    };

    /** Everything printed, in order, for the tests to read. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    public final PageActivity page;
    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Microphone microphone = new Microphone();
    private int shownDialogs;
    private int shownToasts;
    /** The Activity that a host app's Intent opened (`open`), while it lives. */
    private ActivityController<? extends Activity> opened;
    private BusinessServer server;
    private String serverBase;
    private final Map<String, String> screen = new HashMap<>();
    private String pageUrl;
    private int pageBacks;
    private String trtc = "";
    private int logged;
    private final java.util.Set<String> channels = new java.util.HashSet<>();

    public Host() throws Exception {
        installSignedApp();
        page = Robolectric.buildActivity(PageActivity.class).setup().get();
        page.host = this;
        ShadowAudioRecord.setSourceProvider(microphone);
    }

    /** Runs one line of a calls file (see README.md). */
    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        print("> " + line);
        if (serverBase != null) line = line.replace("${server}", serverBase);
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "permissions":
                if (words.length > 2) setPermissions("grant".equals(words[1]), words[2].split("\\s+"));
                else answerPermissions("grant".equals(words[1]));
                break;
            case "microphone":
                microphone.hear(words.length > 1 ? line.substring(words[0].length()).trim().split("\\s+") : new String[0]);
                break;
            case "location":
                locationFix(words[1], words[2].split("\\s+"));
                break;
            case "provider":
                locationManager().setProviderEnabled(words[1], "on".equals(words[2]));
                break;
            case "activity":
                answerStartedActivity("ok".equals(words[2]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                break;
            case "click":
                clickInDialog(line.substring("click".length()).trim());
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "server":
                startServer(words[1]);
                break;
            case "meta-data":
                metaData(words[1], words[2]);
                break;
            case "install":
                install(words[1]);
                break;
            case "open":
                open(words[1], words.length > 2 ? words[2] : "{}");
                break;
            case "js":
                js(words[1], words[2]);
                break;
            case "page":
                page(words[1], words.length > 2 ? words[2] : "");
                break;
            case "remote":
                remote(words[1], words[2]);
                break;
            case "back":
                foreground().onBackPressed();
                break;
            default:
                call(words[0], words[1], words.length > 2 ? words[2] : "");
        }
        settle();
        if (opened != null) quiet();
    }

    /** Calls a module's method as page JavaScript would, and prints what it returns. */
    public Object call(String moduleName, String methodName, String jsonArgs) throws Exception {
        UniModule module = module(moduleName);
        if ("destroy".equals(methodName)) {
            // uni-app destroys a page's modules with the page.
            ((UniDestroyableModule) module).destroy();
            modules.remove(moduleName);
            return null;
        }
        Method method = Arrays.stream(module.getClass().getMethods())
                .filter(m -> m.getName().equals(methodName) && m.isAnnotationPresent(UniJSMethod.class))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no @UniJSMethod " + moduleName + "." + methodName));
        Object result = method.invoke(module, arguments(method, jsonArgs));
        if (method.getReturnType() != void.class) print("return " + toJson(result));
        return result;
    }

    private UniModule module(String name) throws Exception {
        UniModule module = modules.get(name);
        if (module != null) return module;
        for (String pkg : MODULE_PACKAGES) {
            try {
                module = (UniModule) Class.forName(pkg + name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            }
            module.mUniSDKInstance = new AbsSDKInstance(page);
            modules.put(name, module);
            return module;
        }
        throw new IllegalArgumentException("no module " + name);
    }

    /** JSON values in turn for the method's parameters; each UniJSCallback parameter prints. */
    private Object[] arguments(Method method, String jsonArgs) throws Exception {
        JsonReader reader = new JsonReader(new StringReader(jsonArgs));
        reader.setLenient(true);
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                args[i] = new PrintingCallback(method.getName() + "#" + i);
            } else if (reader.peek() != JsonToken.END_DOCUMENT) {
                JsonElement value = JsonParser.parseReader(reader);
                args[i] = JSON.parseObject(value.toString(), types[i]);
            }
        }
        return args;
    }

    /** The user's answer to the page's last permission request. */
    private void answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(foreground()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        ShadowApplication app = shadowOf((Application) page.getApplicationContext());
        if (grant) app.grantPermissions(request.requestedPermissions);
        else app.denyPermissions(request.requestedPermissions);
        // As the system answers: the result of the permission screen that the page started.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(foreground()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fix from the provider (gps or network), as the device's receiver reports it now. */
    private void locationFix(String provider, String[] latitudeLongitudeAccuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(Double.parseDouble(latitudeLongitudeAccuracy[0]));
        fix.setLongitude(Double.parseDouble(latitudeLongitudeAccuracy[1]));
        fix.setAccuracy(Float.parseFloat(latitudeLongitudeAccuracy[2]));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager().simulateLocation(fix);
    }

    /**
     * The activity that the foreground Activity last started for a result finishes with
     * resultCode. The screen-capture consent, allowed, answers as the system does: with the
     * projection's token.
     */
    private void answerStartedActivity(int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(foreground()).getNextStartedActivityForResult();
        MediaProjectionManager projections = (MediaProjectionManager) page.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        boolean capture = started.intent.filterEquals(projections.createScreenCaptureIntent());
        shadowOf(foreground()).receiveResult(started.intent, resultCode,
                capture && resultCode == Activity.RESULT_OK ? screenCaptureToken() : null);
    }

    /** The system's grant of a screen capture: a media projection that lets the app project video. */
    private static Intent screenCaptureToken() {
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
            public android.os.IBinder asBinder() {
                return token;
            }
        }, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /**
     * The user presses the view with this text (or description) on screen: in the dialog showing,
     * else in the topmost window that shows one (an Activity, or a view over other apps).
     */
    private void clickInDialog(String text) {
        List<View> windows = new ArrayList<>(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(page.getSystemService(Context.WINDOW_SERVICE))).getViews());
        Collections.reverse(windows);
        for (View window : windows) {
            List<View> views = new ArrayList<>();
            views(window, views);
            for (View v : views) {
                if (v.isShown() && (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                        || v.getContentDescription() != null && text.contentEquals(v.getContentDescription()))) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no " + text);
    }

    /** Time passes: for the threads that keep real time, and on the main looper's clock. */
    private void waitFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user's choice in the app's settings, with no request asked. */
    private void setPermissions(boolean grant, String[] permissions) {
        ShadowApplication app = shadowOf((Application) page.getApplicationContext());
        if (grant) app.grantPermissions(permissions);
        else app.denyPermissions(permissions);
        // Drawing over other apps is a setting of its own.
        if (Arrays.asList(permissions).contains("android.permission.SYSTEM_ALERT_WINDOW")) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(grant);
        }
    }

    /** The Activity on top: the one a host's Intent opened (`open`) while it lives, else the page. */
    private Activity foreground() {
        return opened != null ? opened.get() : page;
    }

    /** Starts the business-server replacement, serving the folder webRoot; `${server}` is its address. */
    private void startServer(String webRoot) throws Exception {
        server = new BusinessServer(new java.io.File(webRoot), this::print);
        serverBase = server.start();
        print("server at " + serverBase + " (uploads in " + server.uploads() + ")");
    }

    /** The host app's manifest carries this meta-data (a number, or else a string). */
    private void metaData(String name, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), INSTALLED_PARTS);
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        if (value.matches("-?\\d+")) info.applicationInfo.metaData.putInt(name, Integer.parseInt(value));
        else info.applicationInfo.metaData.putString(name, value);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * An app with this package name is installed on the device (e.g. WeChat, com.tencent.mm),
     * signed with the example's certificate, not its maker's.
     */
    private void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{exampleSignature()};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Opens the Activity as a host app's explicit Intent does, with the extras of the JSON object:
     * strings, numbers and booleans as they are, objects and arrays as their JSON text.
     */
    private void open(String className, String extrasJson) throws Exception {
        Intent intent = new Intent(page, Class.forName(className));
        for (Map.Entry<String, Object> extra : JSON.parseObject(extrasJson).entrySet()) {
            Object value = extra.getValue();
            if (value instanceof Boolean) intent.putExtra(extra.getKey(), (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(extra.getKey(), (Integer) value);
            else if (value instanceof Long) intent.putExtra(extra.getKey(), (Long) value);
            else if (value instanceof Number) intent.putExtra(extra.getKey(), ((Number) value).doubleValue());
            else intent.putExtra(extra.getKey(), value instanceof String ? (String) value : JSON.toJSONString(value));
        }
        screen.clear();
        pageUrl = null;
        pageBacks = 0;
        opened = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup();
    }

    private WebView webView() {
        List<View> views = new ArrayList<>();
        views(foreground().getWindow().getDecorView(), views);
        return (WebView) views.stream().filter(v -> v instanceof WebView).findFirst()
                .orElseThrow(() -> new IllegalStateException("no WebView"));
    }

    /**
     * The page calls a method of the named JavaScript interface, with the JSON values as its
     * arguments, on the WebView's own JavaBridge thread as a WebView does.
     */
    private void js(String name, String methodAndArgs) throws Exception {
        Object jsInterface = shadowOf(webView()).getJavascriptInterface(name);
        if (jsInterface == null) throw new IllegalArgumentException("no JavaScript interface " + name);
        String[] parts = methodAndArgs.split("\\s+", 2);
        Method method = Arrays.stream(jsInterface.getClass().getMethods())
                .filter(m -> m.getName().equals(parts[0]) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class))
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
     * What the page does through the WebView's engine: `link <url>` follows a link (the
     * WebViewClient may take it; a URL loaded goes into the history), `fullscreen` puts its
     * video in full screen through the WebChromeClient, `fullscreen exit` takes it back.
     */
    private void page(String what, String argument) {
        WebView view = webView();
        if ("link".equals(what)) {
            if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, argument)) view.loadUrl(argument);
        } else if (argument.isEmpty()) {
            shadowOf(view).getWebChromeClient().onShowCustomView(new android.widget.FrameLayout(view.getContext()),
                    () -> print("page video left full screen"));
        } else {
            shadowOf(view).getWebChromeClient().onHideCustomView();
        }
    }

    /**
     * The remote side of the TRTC room, as the cloud tells the listener: `enter <userId> [<user
     * JSON>]` (the user's own app first registers the user JSON with the business server),
     * `leave <userId>`, `video|audio <userId> on|off`, `error <code> <message>`.
     */
    private void remote(String what, String arguments) throws Exception {
        String[] args = arguments.split("\\s+", 2);
        com.tencent.trtc.TRTCCloudListener listener = TRTCCloud.sharedInstance(page).getListener();
        switch (what) {
            case "enter":
                if (args.length > 1) {
                    JSONObject user = JSON.parseObject(args[1]);
                    user.put("userId", args[0]);
                    new OkHttpClient().newCall(new okhttp3.Request.Builder().url(serverBase + "user/addUser")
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
     * While an opened Activity lives, a line's work may go on in other threads: it runs until
     * nothing is printed or queued for 300 ms (10 s at most), reporting what changed.
     */
    private void quiet() throws InterruptedException {
        for (int i = 0, quietRounds = 0; i < 200 && quietRounds < 6; i++) {
            int printed = output.size();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            settle();
            if (opened != null) report();
            quietRounds = idle && output.size() == printed ? quietRounds + 1 : 0;
            Thread.sleep(50);
        }
    }

    /**
     * Does the system's part for the opened Activity (rotates the screen as it asks, records the
     * pages its WebView loads, ends it once it finishes) and prints what changed: the pages and
     * scripts loaded, the views with an id (shown, text, selected, image), the TRTC state and the
     * notification channels.
     */
    private void report() {
        Activity activity = opened.get();
        int orientation = activity.getRequestedOrientation();
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !landscape
                || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && landscape) {
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            turned.orientation = landscape ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            turned.screenWidthDp = activity.getResources().getConfiguration().screenHeightDp;
            turned.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
            opened.configurationChange(turned);
            print("screen turned to " + (landscape ? "portrait" : "landscape"));
        }
        List<View> views = new ArrayList<>();
        views(activity.findViewById(android.R.id.content), views);
        StringBuilder changes = new StringBuilder();
        for (View v : views) {
            if (v.getId() == View.NO_ID || v.getId() >>> 24 == 1) continue;
            String name = activity.getResources().getResourceEntryName(v.getId());
            if (v instanceof WebView) {
                if (shadowOf((WebView) v).getGoBackInvocations() > pageBacks) print("page goes back");
                pageBacks = shadowOf((WebView) v).getGoBackInvocations();
                String url = shadowOf((WebView) v).getLastLoadedUrl();
                if (url != null && !url.equals(pageUrl)) {
                    pageUrl = url;
                    if (url.startsWith("javascript:")) print("page runs " + url.substring(11));
                    else {
                        shadowOf((WebView) v).pushEntryToHistory(url);
                        print("page loads " + url.replace(serverBase == null ? "\u0000" : serverBase, "${server}"));
                    }
                }
            }
            String state = !v.isShown() ? "hidden" : "shown"
                    + (v instanceof TextView && !(v instanceof android.widget.Button) ? " \"" + ((TextView) v).getText() + "\"" : "")
                    + (v.isSelected() ? " selected" : "")
                    + (v.getBackground() instanceof BitmapDrawable ? " image " + ((BitmapDrawable) v.getBackground()).getBitmap().getWidth()
                    + "x" + ((BitmapDrawable) v.getBackground()).getBitmap().getHeight() : "");
            String before = screen.put(name, state);
            if (!state.equals(before) && (before != null || v.isShown())) changes.append(", ").append(name).append(' ').append(state);
        }
        if (changes.length() > 0) print("screen " + changes.substring(2));
        List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            org.robolectric.shadows.ShadowLog.LogItem log = logs.get(logged);
            if (log.tag.startsWith("MicroMsg.") && log.type >= android.util.Log.WARN) print("wechat sdk " + log.msg);
        }
        String now = describeTrtc(activity);
        if (!now.equals(trtc)) print("trtc " + (trtc = now));
        for (NotificationChannel channel : ((NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()) {
            if (channels.add(channel.getId())) {
                print("notification channel " + channel.getId() + " \"" + channel.getName() + "\" importance "
                        + channel.getImportance() + (channel.canShowBadge() ? " badge" : ""));
            }
        }
        if (activity.isFinishing()) {
            opened.pause().stop().destroy();
            opened = null;
            print("activity ended " + activity.getClass().getSimpleName());
            if (!describeTrtc(activity).equals(trtc)) print("trtc " + (trtc = describeTrtc(activity)));
        }
    }

    private static String describeTrtc(Activity activity) {
        TRTCCloud cloud = TRTCCloud.sharedInstance(activity);
        if (!cloud.isInRoom()) return "out of room";
        com.tencent.trtc.TRTCCloudDef.TRTCParams room = cloud.getRoomParams();
        Map<String, String> remote = new TreeMap<>();
        cloud.getRemoteViews().forEach((user, view) -> remote.put(user, activity.getResources().getResourceEntryName(view.getId())));
        return "room " + room.roomId + " as " + room.userId + " (app " + room.sdkAppId + ", " + (room.userSig.isEmpty() ? "no" : "signed")
                + " UserSig), mic " + (!cloud.isLocalAudioStarted() ? "off" : cloud.isLocalAudioMuted() ? "muted" : "on")
                + ", camera " + (cloud.getLocalPreview() != null && !cloud.isLocalVideoMuted() ? "on" : "off")
                + (cloud.getVideoMuteImage() != null ? " (mute image " + cloud.getVideoMuteImage().getWidth() + "x"
                + cloud.getVideoMuteImage().getHeight() + ")" : "") + ", remote views " + remote;
    }

    /** Lets queued work run, and starts and stops the Services that were asked for. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf((Application) page.getApplicationContext());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, controller);
            }
            controller.startCommand(0, 1);
            Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
            print("service started " + name + (notification == null ? ""
                    : " in the foreground: " + shadowOf(notification).getContentTitle()));
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                print("service stopped " + intent.getComponent().getClassName());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = app.getNextStartedActivity()) != null) print("activity started "
                + (intent.getAction() != null ? intent.getAction() : intent.getComponent().flattenToShortString()));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; shownDialogs < dialogs.size(); shownDialogs++) {
            List<View> views = new ArrayList<>();
            views(dialogs.get(shownDialogs).getWindow().getDecorView(), views);
            print("dialog " + views.stream().filter(v -> v instanceof TextView && ((TextView) v).length() > 0)
                    .map(v -> ((TextView) v).getText()).collect(Collectors.joining(" | ")));
        }
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The view and all views in it, in order. */
    private static void views(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), views);
        }
    }

    public Service service(String className) {
        ServiceController<? extends Service> controller = services.get(className);
        return controller == null ? null : controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app as a signed install leaves it: its package carries the example certificate. */
    private static void installSignedApp() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), INSTALLED_PARTS);
        info.signatures = new Signature[]{exampleSignature()};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** What an installed package holds: reinstalled without them, its components would be lost. */
    private static final int INSTALLED_PARTS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;

    private static Signature exampleSignature() throws Exception {
        return new Signature(CertificateFactory.getInstance("X509")
                .generateCertificate(Files.newInputStream(Paths.get("example/signing-cert.pem")))
                .getEncoded());
    }

    public synchronized void print(String text) {
        output.add(text);
        System.out.println(text);
    }

    static String toJson(Object value) {
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    /** A JavaScript function handed to a module: prints each answer. */
    private class PrintingCallback implements UniJSCallback {
        private final String name;

        PrintingCallback(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            print("callback " + name + " " + toJson(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }

    /**
     * The device's microphone, as the AudioRecord shadow reads it: the PCM bytes it hears wait for
     * a recording to read them, and a blocking read waits for them as on a device, until the
     * recording stops. Heard while nothing records, they are lost.
     */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider,
            ShadowAudioRecord.AudioRecordSource {
        private final ArrayDeque<Byte> heard = new ArrayDeque<>();
        private AudioRecord record;
        private boolean readerWaiting;

        @Override
        public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
            record = audioRecord;
            return this;
        }

        private boolean recording() {
            return record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        }

        /** Hears the bytes, then waits (up to 5 s) until the recording has read them all. */
        synchronized void hear(String[] bytes) throws InterruptedException {
            for (String b : bytes) heard.add((byte) Integer.parseInt(b));
            notifyAll();
            long start = System.currentTimeMillis();
            // A recording that has just started may not have read yet: it gets half a second to.
            while ((!heard.isEmpty() || !readerWaiting)
                    && System.currentTimeMillis() - start < (recording() ? 5000 : 500)) {
                wait(10);
            }
            if (!recording()) heard.clear();
        }

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int n = 0;
            while (true) {
                while (n < size && !heard.isEmpty()) data[offset + n++] = heard.poll();
                if (n == size || !blocking || !recording()) return n;
                readerWaiting = true;
                notifyAll();
                try {
                    wait(10);
                } catch (InterruptedException e) {
                    return n;
                } finally {
                    readerWaiting = false;
                }
            }
        }
    }

    /** The uni-app page: forwards its Activity events to the modules. */
    public static class PageActivity extends AppCompatActivity {
        Host host;

        @Override
        protected void onResume() {
            super.onResume();
            if (host != null) for (UniModule m : host.modules.values()) m.onActivityResume();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            for (UniModule m : host.modules.values()) m.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            for (UniModule m : host.modules.values()) m.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
