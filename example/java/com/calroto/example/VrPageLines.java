/*
 * Plays the web page's and the user's part around the VR SDK's page under Robolectric, and prints
 * what the SDK does in reply. The first line that contains {server} starts a local image server,
 * and that server then stays up for every later line. Images are drawn on demand as one-colour
 * PNGs, and awaitImages waits for Glide to finish loading them into the VR page or the latest
 * dialog. The page lines fire the WebView client's callbacks, taps and bridge calls by hand, since
 * the WebView itself loads nothing. javaHost calls RsVrSdk directly, with a callback that answers
 * from the line's JSON and prints every event.
 */
package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.Request;
import com.calroto.android.vrsdk.RsAppInfo;
import com.calroto.android.vrsdk.RsBaseShareModel;
import com.calroto.android.vrsdk.RsFinishBlock;
import com.calroto.android.vrsdk.RsLoadingType;
import com.calroto.android.vrsdk.RsVrCallBack;
import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.RsVrSdk;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.floatview.FloatViewManager;
import com.cydetec.common.vr.init.InitSdk;
import com.cydetec.common.vr.view.gyroscope.GyroscopeImageView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.shadows.ShadowDialog;

/**
 * The example's lines for the VR SDK and the open VR page (see README.md). Under Robolectric a
 * WebView loads nothing and runs no JavaScript: these lines play the web page's part (its load
 * finishing or failing, through the WebView's client) and the user's (a tap); the images the page
 * shows come from a server on this machine.
 */
class VrPageLines {
    private final Host host;
    /**
     * Stays null until a line containing {server} arrives, so awaitImages does nothing until then;
     * once started, the server and its port are reused for the rest of the run.
     */
    private MockWebServer server;

    VrPageLines(Host host) {
        this.host = host;
    }

    /** Puts the address of the image server on this machine in place of {server}. */
    String withServer(String line) throws IOException {
        // A line without the placeholder passes through unchanged and does not start the server.
        if (!line.contains("{server}")) return line;
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath();
                    // Only paths ending in .png get an image; anything else, such as a page or
                    // script URL, gets a 404. Every request is still recorded for awaitImages to
                    // print.
                    if (!path.endsWith(".png")) return new MockResponse().setResponseCode(404);
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(png(path));
                }
            });
            // Turns down MockWebServer's per-request INFO logging, so the output shows only the
            // lines this class prints itself.
            java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        return line.replace("{server}", "http://127.0.0.1:" + server.getPort());
    }

    /** A small PNG of one colour, its own for each path. */
    private static Buffer png(String path) {
        // The size is fixed at 16x16, so only the colour differs between paths.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        // The colour is the low 24 bits of the path's hash, so the same path always gets the same
        // colour. For example, a hash of -1 gives 0xFFFFFF, which is white.
        graphics.setColor(new Color(path.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // Wrapped as unchecked because dispatch cannot declare IOException.
            throw new IllegalStateException(e);
        }
        return new Buffer().write(out.toByteArray());
    }

    /**
     * Lets the images Glide is loading into the open VR page and the latest dialog reach their
     * views (up to 5 s); prints each request the server got.
     */
    void awaitImages() {
        // Returns at once, neither waiting nor printing, if no {server} line has started the
        // server.
        if (server == null) return;
        // Runs at most 250 rounds of 20 ms, about 5 s, while either the VR page's window or the
        // latest dialog still has a running Glide request. A missing page or dialog passes null,
        // which loading reports as not loading. Each round idles the main looper, so Glide's
        // main-thread callbacks can deliver their results and end the request.
        for (int i = 0; i < 250 && (loading(host.vrPage() == null ? null : host.vrPage().getWindow().getDecorView())
                || loading(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView())); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the thread's interrupt flag set and gives up, which also skips printing
                // the recorded requests.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        try {
            RecordedRequest request;
            // A zero timeout returns null as soon as the queue is empty, so this drains the
            // requests received so far without blocking. Each request is taken off the queue, so
            // it is printed only once.
            while ((request = server.takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
                host.print("server " + request.getMethod() + " " + request.getPath());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether Glide is still loading into an ImageView in the view's tree. */
    private static boolean loading(View view) {
        // An ImageView is treated as a leaf: it counts as loading only when the tag Glide's view
        // target keeps holds a Request that is still running.
        if (view instanceof ImageView) {
            Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            return request instanceof Request && ((Request) request).isRunning();
        }
        // A depth-first search that stops at the first loading descendant. Null or any other view
        // gives false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** Prints what the open VR page's WebView was asked to load since the last time. */
    void printLoads() {
        VrView vrView = vrView(host.vrPage());
        if (vrView == null) return;
        // The shadow keeps the list of loads and a printed cursor across calls, so each URL is
        // printed once, however often this runs.
        LoadRecordingWebView web = org.robolectric.shadow.api.Shadow.extract(vrView.getWebView());
        for (; web.printed < web.loads.size(); web.printed++) {
            host.print("page loads " + web.loads.get(web.printed));
        }
        // Compares the WebView's goBack count with the count last seen. Several back calls since
        // the last check print one line, and the stored count then catches up.
        if (web.getGoBackInvocations() > web.wentBack) host.print("page goes back");
        web.wentBack = web.getGoBackInvocations();
    }

    /** `page finished|error <code> <description>|tap <id>|call <method> <argument>|show`: the open VR page. */
    void page(String what, String args) {
        Activity vrPage = host.vrPage();
        // With no VR page open, the small window's VrView still counts. This message appears only
        // when neither exists.
        if (vrView(vrPage) == null) {
            host.print("page none open");
            return;
        }
        WebView web = vrView(vrPage).getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Every simulated callback below reports the URL the WebView was last asked to load.
        String url = shadowOf(web).getLastLoadedUrl();
        switch (what) {
            case "finished":
                // Started comes before finished, as with a real load. Pushing the URL afterwards
                // puts it in the WebView's history, so going back behaves as it would after a real
                // page.
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
                shadowOf(web).pushEntryToHistory(url);
                break;
            case "error":
                // For example, "404 Not found" splits into code 404 and description "Not found";
                // with no description, "" is passed. A failed load is not added to the history.
                String[] error = args.split("\\s+", 2);
                client.onPageStarted(web, url, null);
                client.onReceivedError(web, Integer.parseInt(error[0]), error.length > 1 ? error[1] : "", url);
                client.onPageFinished(web, url);
                break;
            case "tap":
                view(vrPage, args.trim()).performClick();
                break;
            case "call":
                // The page's JavaScript calls HybridBridgeLJ.<method>(<argument>).
                String[] call = args.split("\\s+", 2);
                Object bridge = shadowOf(web).getJavascriptInterface("HybridBridgeLJ");
                try {
                    // The method is found by name and must take exactly one String. Everything
                    // after the method name is passed as that one argument, or "" if nothing
                    // follows.
                    bridge.getClass().getMethod(call[0], String.class).invoke(bridge, call.length > 1 ? call[1] : "");
                } catch (ReflectiveOperationException e) {
                    // Any reflection failure, including an exception thrown inside the bridge
                    // method, ends up as an IllegalArgumentException.
                    throw new IllegalArgumentException(e);
                }
                break;
            case "show":
                host.print("page user-agent " + web.getSettings().getUserAgentString());
                // The orientation is printed as Android's integer constant. The error text is read
                // only while state_layout is shown.
                host.print("page orientation " + vrPage.getRequestedOrientation()
                        + " cover " + image(view(vrPage, "iv_cover"))
                        + " loading " + shown(view(vrPage, "circleProgressGroup"))
                        + " logo " + image(view(vrPage, "iv_loading_logo"))
                        + " progress " + shown(view(vrPage, "pb_loading"))
                        + " web " + shown(view(vrPage, "webView_container"))
                        + " error " + (view(vrPage, "state_layout").isShown()
                        ? "\"" + ((TextView) view(vrPage, "tv_progress_message")).getText() + "\"" : "hidden"));
                break;
            default:
                // Any other word goes to the host's bridge, which returns false when it does not
                // know the line either.
                if (!host.bridge.page(what, args, web)) throw new IllegalArgumentException("no page line " + what);
        }
    }

    /** The open VR page's VrView, else the one the small window shows, or null. */
    private static VrView vrView(Activity vrPage) {
        // When a VR page is open, its own vrView must exist: the lookup throws instead of falling
        // back to the small window.
        return vrPage != null ? (VrView) view(vrPage, "vrView") : FloatViewManager.getInstance().getTakenView();
    }

    private static View view(Activity activity, String idName) {
        // Ids are resolved by name in the activity's own package. A view that cannot be found
        // throws, naming the id.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    private static String shown(View view) {
        // isShown is true only when the view and all of its ancestors are visible.
        return view.isShown() ? "shown" : "hidden";
    }

    /** Whether the image view shows, and what: an image, or its background only. */
    private static String image(View view) {
        if (!view.isShown()) return "hidden";
        // A set drawable takes precedence over a background.
        if (((ImageView) view).getDrawable() != null) return "shown(image)";
        return view.getBackground() != null ? "shown(background)" : "shown(empty)";
    }

    /** `sdk`: the SDK's debug flag, and what init gave it, as the page can ask for it. */
    void sdk() {
        // Prints the values exactly as the SDK holds them, so a value init never received appears
        // as null.
        host.print("sdk debug=" + RsVrSdk.isDebug() + " appId=" + VrBase.getAppId()
                + " appSecret=" + VrBase.getAppSecret() + " pageDebug=" + VrBase.isDebug());
        if (VrBase.getVrJsBridgeCallBack() != null) {
            host.print("sdk userInfo " + VrBase.getVrJsBridgeCallBack().getUserInfo());
            host.print("sdk staticData " + VrBase.getVrJsBridgeCallBack().getStaticData());
        }
    }

    /** `javahost init|openVr {...}|logout`: RsVrSdk (and InitSdk.logout) called from a Java host with its own RsVrCallBack. */
    void javaHost(String method, String json) {
        // An empty JSON argument is treated as {}. So a bare "javahost init" builds a callback
        // whose getters all return null, and logout ignores its arguments.
        JSONObject args = JSON.parseObject(json.isEmpty() ? "{}" : json);
        switch (method) {
            case "init":
                RsVrSdk.init(host.page, new PrintingCallBack(args));
                break;
            case "openVr":
                RsVrEntity entity = new RsVrEntity(args.getString("webUrl"))
                        .setCoverUrl(args.getString("coverUrl"))
                        .setLogoUrl(args.getString("logoUrl"))
                        .setShowDefaultCover(args.getBooleanValue("showDefaultCover"))
                        .setHideLoadingProgress(args.getBooleanValue("hideLoadingProgress"))
                        .setSwallowKeyBack(args.getBooleanValue("swallowKeyBack"));
                // These optional keys are applied only when present, so the entity keeps its own
                // defaults otherwise. Missing boolean keys above read as false. loadingType must
                // match an RsLoadingType constant name exactly, or valueOf throws.
                if (args.containsKey("loadingType")) entity.setLoadingType(RsLoadingType.valueOf(args.getString("loadingType")));
                if (args.containsKey("vrOrientation")) entity.setOrientation(args.getIntValue("vrOrientation"));
                if (args.containsKey("hideStatusBar")) entity.setHideStatusBar(args.getBooleanValue("hideStatusBar"));
                if (args.getBooleanValue("targetView")) entity.setTargetView(coverOnPage());
                RsVrSdk.openVr(host.page, entity);
                break;
            case "logout":
                InitSdk.logout();
                break;
            default:
                throw new IllegalArgumentException("no javahost line " + method);
        }
    }

    /** A cover image on the host's page, as the view the VR page opens from. */
    private View coverOnPage() {
        ViewGroup content = host.page.findViewById(android.R.id.content);
        // A cover already on the page (`panorama cover`) is the one.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GyroscopeImageView) return content.getChildAt(i);
        }
        GyroscopeImageView cover = new GyroscopeImageView(host.page);
        // A new 320x180 cover is added, then the main looper is idled so the view's pending work
        // is done before the SDK opens the VR page from it.
        content.addView(cover, new FrameLayout.LayoutParams(320, 180));
        shadowOf(Looper.getMainLooper()).idle();
        return cover;
    }

    /** The Java host's callback: its app info from the JSON, and every event printed. */
    private class PrintingCallBack extends RsVrCallBack {
        /**
         * Captured at init time; a later openVr or logout line does not change what this callback
         * answers.
         */
        private final JSONObject args;

        PrintingCallBack(JSONObject args) {
            this.args = args;
        }

        @Override
        public RsAppInfo appInfo() {
            // A fresh RsAppInfo is built on each call, and each getter reads its key when asked; a
            // missing key gives null.
            return new RsAppInfo() {
                @Override
                public String appId() {
                    return args.getString("appId");
                }

                @Override
                public String appSecret() {
                    return args.getString("appSecret");
                }

                @Override
                public String scheme() {
                    return args.getString("appScheme");
                }

                @Override
                public String userAgent() {
                    return args.getString("userAgent");
                }

                @Override
                public String wxShareKey() {
                    // Tells an absent key from an explicit null: only an absent key falls back to
                    // RsAppInfo's default.
                    return args.containsKey("wxShareKey") ? args.getString("wxShareKey") : super.wxShareKey();
                }
            };
        }

        @Override
        public String getUserId() {
            return args.getString("userId");
        }

        @Override
        public String getUserName() {
            return args.getString("userName");
        }

        @Override
        public String accessToken() {
            return args.getString("accessToken");
        }

        @Override
        public void onExitVr() {
            // The events below are only printed, with their URL or code. The context, activity and
            // finish block they receive are not used.
            host.print("javahost onExitVr");
        }

        @Override
        public void onActionRouter(android.content.Context context, String actionUrl) {
            host.print("javahost onActionRouter " + actionUrl);
        }

        @Override
        public void actionUrlWithFinishBlock(android.content.Context context, String actionUrl, RsFinishBlock finishBlock) {
            host.print("javahost actionUrlWithFinishBlock " + actionUrl);
        }

        @Override
        public void actionLogin(Activity activity, int code, RsFinishBlock finishBlock) {
            host.print("javahost actionLogin " + code);
        }

        /** Handles the share items that carry extraData: prints the item and its parsed extraData. */
        @Override
        public boolean onShareItemClick(RsBaseShareModel model) {
            // The extraData is converted to a Gson JsonObject and printed through its toString.
            host.print("javahost onShareItemClick " + model.getClass().getSimpleName() + " shareType=" + model.getShareType()
                    + " extraData " + model.convertToShareModel(com.google.gson.JsonObject.class));
            return true;
        }
    }
}
