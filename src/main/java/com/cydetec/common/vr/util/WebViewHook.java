package com.cydetec.common.vr.util;

import android.webkit.WebView;

import java.lang.reflect.Field;

public class WebViewHook {

    /**
     * True once this process has loaded its WebView provider; WebView.setDataDirectorySuffix may
     * then no longer be called.
     */
    public static boolean checkWebViewInit() {
        try {
            Class<?> factory = Class.forName("android.webkit.WebViewFactory");
            Field provider = factory.getDeclaredField("sProviderInstance");
            provider.setAccessible(true);
            return provider.get(null) != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
