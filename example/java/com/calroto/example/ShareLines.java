/*
 * Plays the device and WeChat around the SDK's share sheet. `wechat install` registers a package
 * whose signature is read by reflection from the OpenSDK, so the OpenSDK's check finds WeChat
 * present. toWeChat decodes an intent aimed at WeChat back into its SendMessageToWX.Req and prints
 * it. sheet finds the showing SharePopwindow and either lists its items or taps one. A tap then
 * waits for a toast, a host callback or a started activity, and prints clipboard changes and
 * whether the sheet is still showing.
 */
package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The example's lines for the VR SDK's share sheet (see README.md): what the user sees on it and
 * taps, WeChat installed on the device as a device would have it, and what WeChat is sent.
 */
class ShareLines {
    /**
     * Used both as the installed package's name and to recognise intents whose component belongs
     * to WeChat.
     */
    private static final String WECHAT = "com.tencent.mm";
    private final Host host;
    /**
     * Set only by `wechat install`; while it is false a tap does not wait at all.
     */
    private boolean wechatInstalled;
    /**
     * The clipboard text seen after the last tap, so only a change is printed.
     */
    private String clipboard;

    ShareLines(Host host) {
        this.host = host;
    }

    /**
     * `wechat install`: WeChat on the device, a package under its name signed as WeChat is (the
     * certificate that the OpenSDK checks WeChat's package against, read from the OpenSDK).
     */
    void wechat(String what) throws ReflectiveOperationException {
        if (!"install".equals(what)) throw new IllegalArgumentException("no wechat line " + what);
        // A private static field of the OpenSDK, read by reflection; if the class or field is
        // absent, this throws and nothing is installed.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        // Signature(String) takes the certificate as a hex string, which is how the field is read
        // here.
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        wechatInstalled = true;
        host.print("wechat installed");
    }

    /** An Activity of WeChat's that the OpenSDK starts: prints the request it carries; false for other intents. */
    boolean toWeChat(Intent intent) {
        // Intents without an explicit WeChat component are left to the caller, which gets false.
        if (intent.getComponent() == null || !WECHAT.equals(intent.getComponent().getPackageName())) return false;
        // The request is rebuilt from the intent's extras, the same bundle the OpenSDK filled when
        // sending.
        SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
        WXMediaMessage message = req.message;
        String media;
        if (message.mediaObject instanceof WXMiniProgramObject) {
            WXMiniProgramObject mini = (WXMiniProgramObject) message.mediaObject;
            media = "WXMiniProgramObject userName=" + mini.userName + " path=" + mini.path
                    + " miniprogramType=" + mini.miniprogramType + " webpageUrl=" + mini.webpageUrl;
        } else if (message.mediaObject instanceof WXWebpageObject) {
            media = "WXWebpageObject webpageUrl=" + ((WXWebpageObject) message.mediaObject).webpageUrl;
        } else {
            media = String.valueOf(message.mediaObject);
        }
        // The scene prints as "session" or "timeline" for the two known constants, otherwise as
        // its number. A 13-digit transaction, as a millisecond clock gives, prints as "<time ms>"
        // so the line does not change between runs.
        host.print("wechat got SendMessageToWX.Req from " + intent.getStringExtra("_mmessage_content")
                + " scene=" + (req.scene == SendMessageToWX.Req.WXSceneSession ? "session" : req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : req.scene)
                + " transaction=" + (req.transaction.matches("\\d{13}") ? "<time ms>" : req.transaction)
                + " title=" + message.title + " description=" + message.description
                + " thumbData=" + (message.thumbData == null ? "none" : message.thumbData.length + " bytes")
                + " " + media);
        // True tells the caller the intent was taken as WeChat's.
        return true;
    }

    /** `share show|tap <position or title>`: the share sheet on screen. */
    void sheet(String what, String args) throws InterruptedException {
        // Only the latest dialog is looked at; if it is hidden or not a SharePopwindow, both
        // "show" and "tap" print "share sheet none" instead of throwing.
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (sheet == null || !sheet.isShowing() || !"SharePopwindow".equals(sheet.getClass().getSimpleName())) {
            host.print("share sheet none");
            return;
        }
        RecyclerView items = sheet.findViewById(id("rv_share"));
        switch (what) {
            case "show":
                // The grid's span count is printed as the sheet's column count.
                host.print("share sheet of " + ((GridLayoutManager) items.getLayoutManager()).getSpanCount() + " columns");
                // Lists only the children laid out now, each with its adapter position, which can
                // differ from the child index.
                for (int i = 0; i < items.getChildCount(); i++) {
                    View item = items.getChildAt(i);
                    host.print("share item " + items.getChildAdapterPosition(item) + " \"" + title(item) + "\" icon " + icon(item));
                }
                break;
            case "tap":
                tap(sheet, item(items, args.trim()));
                break;
            default:
                throw new IllegalArgumentException("no share line " + what);
        }
    }

    /** The item at that position, or with that title. */
    private static View item(RecyclerView items, String positionOrTitle) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // A token matches either the adapter position as text or the exact title, and the
            // first matching child wins; e.g. "0" picks the item at position 0.
            if (positionOrTitle.equals(String.valueOf(items.getChildAdapterPosition(item))) || positionOrTitle.equals(title(item))) {
                return item;
            }
        }
        throw new IllegalArgumentException("no share item " + positionOrTitle);
    }

    /**
     * The user taps the item; the line waits (up to 5 s) for what the tap leads to: a toast, the
     * host's onShareItemClick, or the thumbnail loaded and the request sent to WeChat.
     */
    private void tap(Dialog sheet, View item) throws InterruptedException {
        // Toast count and output size are taken before the click, so the wait below reacts only to
        // what the tap causes.
        int toasts = ShadowToast.shownToastCount();
        int printed = host.output.size();
        item.performClick();
        // At most 250 passes of 20 ms, or 5 s. The wait ends early on a new toast, on an
        // onShareItemClick line from the host, or once an activity start is queued. It is skipped
        // altogether when WeChat is not installed.
        for (int i = 0; i < 250 && wechatInstalled && ShadowToast.shownToastCount() == toasts && !handledByHost(printed)
                && shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            // Runs what the tap's background work posted to the main thread, which is how the
            // toast, callback or activity start arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item's text is used; no clip gives null.
        String text = clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
        if (text != null && !text.equals(clipboard)) host.print("clipboard " + text);
        clipboard = text;
        // Printed last, after any clipboard line, so the output order is fixed.
        host.print("share sheet " + (sheet.isShowing() ? "shown" : "closed"));
    }

    private boolean handledByHost(int from) {
        for (int i = from; i < host.output.size(); i++) {
            // Scans only the lines printed since the tap.
            if (host.output.get(i).startsWith("javahost onShareItemClick")) return true;
        }
        return false;
    }

    private static String title(View item) {
        TextView title = item.findViewById(id("tv_title"));
        // Copy items use tv_copy and iv_copy instead of tv_title and iv_icon.
        if (title == null) title = item.findViewById(id("tv_copy"));
        return title.getText().toString();
    }

    /** What the item's icon shows: an image (its size), or the placeholder. */
    private static String icon(View item) {
        ImageView icon = item.findViewById(id("iv_icon"));
        if (icon == null) icon = item.findViewById(id("iv_copy"));
        Drawable drawable = icon.getDrawable();
        // A non-bitmap drawable shows as "placeholder"; no drawable shows as "none".
        if (!(drawable instanceof BitmapDrawable)) return drawable == null ? "none" : "placeholder";
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // Looks the id up by name in the application's package; getIdentifier gives 0 when there
        // is no such name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
