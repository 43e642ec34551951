package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The example's lines for the VR SDK's overlay windows (see README.md): the user's part (the
 * overlay permission in the system's settings, a tap on the small window, the debug window's
 * tabs, server choice and collapse button) and what the windows show.
 */
class WindowLines {
    private final Host host;
    /** Each VrView seen, numbered in order, so that the output tells one from another. */
    private final Map<VrView, Integer> vrViews = new IdentityHashMap<>();

    WindowLines(Host host) {
        this.host = host;
    }

    /** `overlay allow|deny`: the user allows or forbids the app to show over other apps (system settings). */
    void overlay(String answer) {
        ShadowSettings.setCanDrawOverlays("allow".equals(answer));
    }

    /** `window show|tap|tab <name>|server <url>|shift`. */
    void window(String what, String args) {
        if ("show".equals(what)) {
            show();
            return;
        }
        View window = find("tap".equals(what) ? "FloatWindow" : "DebugWindow");
        if (window == null) {
            host.print("window none");
            return;
        }
        switch (what) {
            case "tap":
                view(window, "topView").performClick();
                break;
            case "tab":
                // The user presses the tab's indicator.
                TabHost tabs = (TabHost) view(window, "vr_debug_tabs");
                for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
                    View tab = tabs.getTabWidget().getChildTabViewAt(i);
                    if (args.equals(((TextView) tab.findViewById(android.R.id.title)).getText().toString())) tab.performClick();
                }
                break;
            case "server":
                // The user picks the item in the spinner's list.
                Spinner spinner = (Spinner) view(window, "vr_debug_url_list");
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (args.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
                }
                break;
            case "shift":
                view(window, "tabs_visible_shift").performClick();
                break;
            default:
                throw new IllegalArgumentException("no window line " + what);
        }
    }

    /** Prints the overlay windows on screen and what they show, and the open VR page's VrView. */
    private void show() {
        Activity vrPage = host.vrPage();
        if (vrPage != null) host.print("window page " + name((VrView) view(vrPage.getWindow().getDecorView(), "vrView")));
        View small = find("FloatWindow");
        if (small != null) {
            View tip = view(small, "tipBackView");
            host.print("window small " + name((VrView) view(small, "vrView")) + " tip " + (tip.isShown()
                    ? "\"" + ((TextView) view(small, "tipTextView")).getText() + "\" on " + resourceName(tip.getBackground())
                    : "hidden"));
        }
        View debug = find("DebugWindow");
        if (debug != null) {
            TabHost tabs = (TabHost) view(debug, "vr_debug_tabs");
            host.print("window debug " + (tabs.isShown() ? "expanded" : "collapsed")
                    + " button \"" + ((TextView) view(debug, "tabs_visible_shift")).getText() + "\""
                    + " server " + ((Spinner) view(debug, "vr_debug_url_list")).getSelectedItem()
                    + " (setting urlDebug " + SPCrossingProcessUtil.get("urlDebug", null) + ")");
            if (tabs.isShown()) {
                List<String> rows = new ArrayList<>();
                texts(tabs.getCurrentView(), rows);
                host.print("window debug tab " + tabs.getCurrentTabTag() + ": " + String.join(" | ", rows));
            }
        }
        if (small == null && debug == null) host.print("window none");
    }

    /** The overlay window of that class on screen, or null. */
    private static View find(String className) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View view : shadow.getViews()) {
            if (view.getClass().getSimpleName().equals(className)) return view;
        }
        return null;
    }

    private static View view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = root.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    /** The texts shown in the view's tree, in order. */
    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private String name(VrView view) {
        return "VrView#" + vrViews.computeIfAbsent(view, v -> vrViews.size() + 1);
    }

    private static String resourceName(Drawable drawable) {
        int id = shadowOf(drawable).getCreatedFromResId();
        return id > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : String.valueOf(drawable);
    }
}
