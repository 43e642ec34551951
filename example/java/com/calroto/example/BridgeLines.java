package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The example's lines for what the VR page asks of the app through its bridge (see README.md):
 * the web page's part that the bridge does not carry (a link, a file input, a video, a resource
 * request), and the device's and the user's part (turning the device, a broadcast, the gallery,
 * the clipboard, the vibrator).
 */
class BridgeLines {
    private final Host host;

    BridgeLines(Host host) {
        this.host = host;
        // The device's gallery, where MediaStore keeps the pictures the app saves.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** `page link|file|video|request ...`: false for another page line. */
    boolean page(String what, String args, WebView web) {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        switch (what) {
            case "link":
                // The user follows a link: the WebView loads it unless its client takes it.
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, args)) web.loadUrl(args);
                return true;
            case "file":
                // The user taps the page's file input.
                chrome.onShowFileChooser(web, uris -> host.print("page file chosen " + Arrays.toString(uris)), null);
                return true;
            case "video":
                if ("on".equals(args)) chrome.onShowCustomView(new View(web.getContext()), () -> host.print("page video ended"));
                else chrome.onHideCustomView();
                return true;
            case "request":
                request(shadowOf(web).getWebViewClient(), web, args);
                return true;
            default:
                return false;
        }
    }

    /** The WebView asks its client for a resource before fetching it itself. */
    private void request(WebViewClient client, WebView web, String url) {
        WebResourceResponse response = client.shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        if (response == null) {
            host.print("page request " + url + " from the network");
            return;
        }
        int bytes = 0;
        try (InputStream in = response.getData()) {
            while (in.read() != -1) bytes++;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        host.print("page request " + url + " from the cache: " + response.getMimeType() + ", " + bytes + " bytes");
    }

    /** `rotate landscape|portrait`: the device turns; the open Activities hear it. */
    void rotate(String to, List<ActivityController<? extends Activity>> activities) {
        RuntimeEnvironment.setQualifiers("landscape".equals(to) ? "+land" : "+port");
        for (ActivityController<? extends Activity> controller : activities) controller.configurationChange();
    }

    /** `broadcast <action>`: the app sends a local broadcast. */
    void broadcast(String action) {
        LocalBroadcastManager.getInstance(host.page).sendBroadcast(new Intent(action));
    }

    /** `device`: the top Activity's window, the clipboard, the vibrator and the gallery. */
    void device(Activity top) {
        int flags = top.getWindow().getAttributes().flags;
        ClipData clip = ((ClipboardManager) top.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        host.print("device orientation " + top.getRequestedOrientation()
                + " keep-screen-on " + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + " fullscreen " + ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + " clipboard " + (clip == null ? "empty" : "\"" + clip.getItemAt(0).getText() + "\"")
                + " vibrated " + shadowOf((Vibrator) top.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms"
                + " gallery " + Gallery.pictures());
    }

    /** The gallery: each picture saved, by name, and its bytes as they are written. */
    public static class Gallery extends ContentProvider {
        private static final Map<String, ByteArrayOutputStream> pictures = Collections.synchronizedMap(new LinkedHashMap<>());

        /** Each picture's name and size. */
        static String pictures() {
            List<String> shown = new ArrayList<>();
            pictures.forEach((name, bytes) -> shown.add(name + " (" + bytes.size() + " bytes)"));
            return shown.toString();
        }

        @Override
        public boolean onCreate() {
            pictures.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            pictures.put(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME), bytes);
            Uri picture = ContentUris.withAppendedId(uri, pictures.size());
            // The picture's content is written through the content resolver.
            shadowOf(getContext().getContentResolver()).registerOutputStream(picture, bytes);
            return picture;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
