package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioRecord;
import android.os.BatteryManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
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
import java.util.stream.Collectors;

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
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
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
    /** The Activities started through the system, oldest first, until they are closed. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final VrPageLines vr = new VrPageLines(this);
    final BridgeLines bridge = new BridgeLines(this);
    /** The newest intent for another app (not a permission screen), with the Activity that started it. */
    private Map.Entry<Intent, Activity> lastStartedForOthers;
    private final KeepAliveLines keepAlive = new KeepAliveLines(this);
    private final WindowLines windows = new WindowLines(this);
    private final RtcLines rtc = new RtcLines(this);
    /** The permission screen that an Activity's fragment started, and that Activity, until answered. */
    private Intent permissionScreen;
    private ActivityController<? extends Activity> permissionAsker;
    private final VideoCallLines videoCall = new VideoCallLines(this);
    private final ShareLines share = new ShareLines(this);
    private final PanoramaLines panorama;

    public Host() throws Exception {
        // The Services the app binds are created and bound as on a device (manifest entry needed).
        System.setProperty("robolectric.bindRealServices", "true");
        installSignedApp();
        panorama = new PanoramaLines(this);
        page = Robolectric.buildActivity(PageActivity.class).setup().get();
        page.host = this;
        ShadowAudioRecord.setSourceProvider(microphone);
    }

    /** Runs one line of a calls file (see README.md). */
    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        line = vr.withServer(line);
        line = videoCall.withBusinessServer(line);
        print("> " + line);
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "permissions":
                if (words.length > 2) setPermissions("grant".equals(words[1]), words[2].split("\\s+"));
                else answerPermissions(words[1]);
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
                String[] result = words[2].split("\\s+");
                answerStartedActivity("ok".equals(result[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        result.length > 1 ? new Intent().setData(android.net.Uri.parse(result[1])) : null);
                break;
            case "click":
                clickInDialog(line.substring("click".length()).trim());
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "back":
                back();
                break;
            case "page":
                // link goes to the open VR page; without one, to the screen that `open` opened
                if (("link".equals(words[1]) && vrPage() == null) || "fullscreen".equals(words[1])) videoCall.page(words[1], words.length > 2 ? words[2] : "");
                else vr.page(words[1], words.length > 2 ? words[2] : "");
                break;
            case "sdk":
                vr.sdk();
                break;
            case "rotate":
                bridge.rotate(words[1], activities);
                break;
            case "broadcast":
                bridge.broadcast(words[1]);
                break;
            case "device":
                bridge.device(top());
                break;
            case "app":
                appInBackground("background".equals(words[1]));
                break;
            case "battery":
                shadowOf((BatteryManager) page.getSystemService(Context.BATTERY_SERVICE))
                        .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Integer.parseInt(words[1]));
                break;
            case "sdkserver":
                keepAlive.line(words[1], words.length > 2 ? words[2] : "");
                break;
            case "javahost":
                vr.javaHost(words[1], words.length > 2 ? words[2] : "");
                break;
            case "overlay":
                windows.overlay(words[1]);
                break;
            case "window":
                windows.window(words[1], words.length > 2 ? words[2] : "");
                break;
            case "rtc":
                rtc.rtc(words[1], words.length > 2 ? words[2] : "");
                break;
            case "business":
                videoCall.startBusinessServer(words[1]);
                break;
            case "meta-data":
                metaData(words[1], words[2]);
                break;
            case "open":
                videoCall.open(words[1], words.length > 2 ? words[2] : "{}");
                break;
            case "js":
                videoCall.js(words[1], words[2]);
                break;
            case "remote":
                videoCall.remote(words[1], words[2]);
                break;
            case "share":
                share.sheet(words[1], words.length > 2 ? words[2] : "");
                break;
            case "wechat":
                share.wechat(words[1]);
                break;
            case "panorama":
                panorama.run(words[1], words.length > 2 ? words[2] : "");
                break;
            case "gyroscope":
                panorama.gyroscope(line.substring("gyroscope".length()).trim().split("\\s+"));
                break;
            default:
                call(words[0], words[1], words.length > 2 ? words[2] : "");
        }
        settle();
        videoCall.quiet();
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
        Object result;
        try {
            result = method.invoke(module, arguments(method, jsonArgs));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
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

    /** The newest open Activity, else the page. */
    private Activity top() {
        return newest(a -> !a.isFinishing());
    }

    /** The newest open Activity for which the test holds, else the page. */
    private Activity newest(java.util.function.Predicate<Activity> test) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (test.test(activities.get(i).get())) return activities.get(i).get();
        }
        return page;
    }

    /**
     * The user's answer (grant, deny, or never: deny for good) to the last permission request: the
     * permission screen an open Activity's fragment started (e.g. the VR page's), else the request of
     * the newest Activity that asked one, else the page's own.
     */
    private void answerPermissions(String answer) {
        boolean grant = "grant".equals(answer);
        Activity asking = newest(a -> shadowOf(a).getLastRequestedPermission() != null);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                permissionScreen == null ? shadowOf(asking).getLastRequestedPermission() : null;
        String[] names = request != null ? request.requestedPermissions
                : permissionScreen.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        ShadowApplication app = shadowOf((Application) page.getApplicationContext());
        if (grant) app.grantPermissions(names);
        else app.denyPermissions(names);
        // Denied once, not for good: the system lets the app explain and ask again; never: it does not.
        if (!grant) for (String name : names) shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(name, "deny".equals(answer));
        // As the system answers: the result of the permission screen that was started.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        if (request != null) {
            shadowOf(asking).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, result);
            return;
        }
        shadowOf(permissionAsker.get()).receiveResult(permissionScreen, Activity.RESULT_OK, result);
        permissionScreen = null;
        // The screen closes: the Activity under it resumes.
        if (!permissionAsker.get().isFinishing()) permissionAsker.resume();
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
     * The activity that the page (or an open Activity) last started for a result finishes with
     * resultCode, and data if given. The screen-capture consent, allowed, answers as the system
     * does: with the media projection's token.
     */
    private void answerStartedActivity(int resultCode, Intent data) {
        Intent started = lastStartedForOthers.getKey();
        MediaProjectionManager projections = (MediaProjectionManager) page.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        boolean capture = started.filterEquals(projections.createScreenCaptureIntent());
        shadowOf(lastStartedForOthers.getValue()).receiveResult(started, resultCode,
                capture && resultCode == Activity.RESULT_OK ? VideoCallLines.screenCaptureToken() : data);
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

    /** The host app's manifest carries this meta-data (a number, or else a string). */
    private void metaData(String name, String value) throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), INSTALLED_PARTS);
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new android.os.Bundle();
        if (value.matches("-?\\d+")) info.applicationInfo.metaData.putInt(name, Integer.parseInt(value));
        else info.applicationInfo.metaData.putString(name, value);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Lets queued work run, and starts and stops the Services that were asked for. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf((Application) page.getApplicationContext());
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (bound(intent)) {
                print("service bound " + name);
                continue;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), intent);
                services.put(name, controller);
                reachedByBinds(intent, controller);
                controller.create();
            } else if (controller.get().onBind(intent) != null) {
                // Robolectric lists a bind with the starts: this one reached the started Service.
                print("service bound " + name);
                continue;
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
        while ((intent = app.getNextStartedActivity()) != null) startActivity(intent);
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
        panorama.awaitTasks();
        vr.awaitImages();
        vr.printLoads();
        closeFinishedActivities();
        // A page closed into the small window goes on there.
        vr.printLoads();
    }

    /**
     * Binds to a started Service reach it, as on a device (Robolectric would make a second one):
     * the connection gets the binder its onBind returns.
     */
    private static void reachedByBinds(Intent intent, ServiceController<? extends Service> started) {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(intent.getComponent()), intent.getComponent(), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        IBinder binder = started.get().onBind(intent);
                        return binder == null ? null : binder.queryLocalInterface(descriptor);
                    }
                });
    }

    /** Whether the app bound this Service, which Robolectric then runs (see the constructor). */
    private static boolean bound(Intent intent) {
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        Map<?, ?> records = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
        return records.containsKey(intent.getComponent());
    }

    /** The view and all views in it, in order. */
    static void views(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), views);
        }
    }

    /**
     * What the system does with a started Activity: it is created and shown over the page (an
     * intent for another app is only printed).
     */
    private void startActivity(Intent intent) {
        if (share.toWeChat(intent)) return;
        if (intent.getComponent() == null) {
            if (!REQUEST_PERMISSIONS.equals(intent.getAction())) lastStartedForOthers = new java.util.AbstractMap.SimpleEntry<>(intent, top());
            print("activity started " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
            if (REQUEST_PERMISSIONS.equals(intent.getAction()) && !activities.isEmpty()) {
                // The system's permission screen shows over the Activity that asked, which pauses.
                permissionScreen = intent;
                permissionAsker = activities.get(activities.size() - 1);
                permissionAsker.pause();
            }
            return;
        }
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            lastStartedForOthers = new java.util.AbstractMap.SimpleEntry<>(intent, top());
            print("activity started " + name);
            return;
        }
        print("activity started " + name.substring(name.lastIndexOf('.') + 1));
        activities.add(Robolectric.buildActivity(cls, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system does with a finished Activity: it is closed. */
    private void closeFinishedActivities() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
                String name = controller.get().getClass().getSimpleName();
                print("activity closed " + name);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The controller of an open Activity, or null. */
    ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) return controller;
        }
        return null;
    }

    /** The newest open Activity of the class, or null. */
    public <T extends Activity> T openActivity(Class<T> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (cls.isInstance(activity) && !activity.isFinishing()) return cls.cast(activity);
        }
        return null;
    }

    /** The open VR page, or null. */
    public com.cydetec.common.vr.webview.VrWebviewActivity vrPage() {
        return openActivity(com.cydetec.common.vr.webview.VrWebviewActivity.class);
    }

    /** The user leaves the app (home) or comes back to it: its newest open Activity stops or starts again. */
    private void appInBackground(boolean background) {
        ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
        if (background) top.pause().stop();
        else top.restart().resume();
    }

    /** The user presses back: on the newest open Activity, else on the page. */
    private void back() {
        Activity top = top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
        byte[] der = CertificateFactory.getInstance("X509")
                .generateCertificate(Files.newInputStream(Paths.get("example/signing-cert.pem")))
                .getEncoded();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), INSTALLED_PARTS);
        info.signatures = new Signature[]{new Signature(der)};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** What an installed package holds: reinstalled without them, its components would be lost. */
    private static final int INSTALLED_PARTS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;

    public synchronized void print(String text) {
        output.add(text);
        System.out.println(text);
    }

    public static String toJson(Object value) {
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    /** A JavaScript function handed to a module: prints each answer. */
    private class PrintingCallback implements UniJSCallback {
        private final String name;
        /** uni-app releases a function once invoke has called it; later calls do not reach JS. */
        private boolean released;

        PrintingCallback(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
            released = true;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            print("callback " + name + (released ? " dropped " : " ") + toJson(data));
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
