package com.calroto.example;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's WebView, which loads nothing, keeping every url it is asked to load, in order (the
 * page and each javascript: call into it). Set for all runs in robolectric.properties.
 */
@Implements(WebView.class)
public class LoadRecordingWebView extends ShadowWebView {
    public final List<String> loads = new ArrayList<>();
    /** How many of the loads the Host has printed. */
    int printed;
    /** How many times going back the Host has printed. */
    int wentBack;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        loads.add(url);
    }
}
