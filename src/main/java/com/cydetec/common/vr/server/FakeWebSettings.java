package com.cydetec.common.vr.server;

import android.webkit.WebSettings;

/**
 * The settings of a WebView that lives in the other process, handed to the host's
 * getUserAgent(WebSettings): it knows only that WebView's user agent; every other setting is
 * neither kept nor applied.
 */
public class FakeWebSettings extends WebSettings {
    private String ua;

    public FakeWebSettings(String ua) {
        this.ua = ua;
    }

    @Override
    public void setNavDump(boolean v) {}

    @Override
    public boolean getNavDump() {
        return false;
    }

    @Override
    public void setSupportZoom(boolean v) {}

    @Override
    public boolean supportZoom() {
        return false;
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean v) {}

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return false;
    }

    @Override
    public void setBuiltInZoomControls(boolean v) {}

    @Override
    public boolean getBuiltInZoomControls() {
        return false;
    }

    @Override
    public void setDisplayZoomControls(boolean v) {}

    @Override
    public boolean getDisplayZoomControls() {
        return false;
    }

    @Override
    public void setAllowFileAccess(boolean v) {}

    @Override
    public boolean getAllowFileAccess() {
        return false;
    }

    @Override
    public void setAllowContentAccess(boolean v) {}

    @Override
    public boolean getAllowContentAccess() {
        return false;
    }

    @Override
    public void setLoadWithOverviewMode(boolean v) {}

    @Override
    public boolean getLoadWithOverviewMode() {
        return false;
    }

    @Override
    public void setEnableSmoothTransition(boolean v) {}

    @Override
    public boolean enableSmoothTransition() {
        return false;
    }

    @Override
    public void setUseWebViewBackgroundForOverscrollBackground(boolean v) {}

    @Override
    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        return false;
    }

    @Override
    public void setSaveFormData(boolean v) {}

    @Override
    public boolean getSaveFormData() {
        return false;
    }

    @Override
    public void setSavePassword(boolean v) {}

    @Override
    public boolean getSavePassword() {
        return false;
    }

    @Override
    public void setTextZoom(int v) {}

    @Override
    public int getTextZoom() {
        return 0;
    }

    @Override
    public void setAcceptThirdPartyCookies(boolean v) {}

    @Override
    public boolean getAcceptThirdPartyCookies() {
        return false;
    }

    @Override
    public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity v) {}

    @Override
    public android.webkit.WebSettings.ZoomDensity getDefaultZoom() {
        return null;
    }

    @Override
    public void setLightTouchEnabled(boolean v) {}

    @Override
    public boolean getLightTouchEnabled() {
        return false;
    }

    @Override
    public void setUserAgent(int v) {}

    @Override
    public int getUserAgent() {
        return 0;
    }

    @Override
    public void setUseWideViewPort(boolean v) {}

    @Override
    public boolean getUseWideViewPort() {
        return false;
    }

    @Override
    public void setSupportMultipleWindows(boolean v) {}

    @Override
    public boolean supportMultipleWindows() {
        return false;
    }

    @Override
    public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm v) {}

    @Override
    public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return null;
    }

    @Override
    public void setStandardFontFamily(String v) {}

    @Override
    public String getStandardFontFamily() {
        return null;
    }

    @Override
    public void setFixedFontFamily(String v) {}

    @Override
    public String getFixedFontFamily() {
        return null;
    }

    @Override
    public void setSansSerifFontFamily(String v) {}

    @Override
    public String getSansSerifFontFamily() {
        return null;
    }

    @Override
    public void setSerifFontFamily(String v) {}

    @Override
    public String getSerifFontFamily() {
        return null;
    }

    @Override
    public void setCursiveFontFamily(String v) {}

    @Override
    public String getCursiveFontFamily() {
        return null;
    }

    @Override
    public void setFantasyFontFamily(String v) {}

    @Override
    public String getFantasyFontFamily() {
        return null;
    }

    @Override
    public void setMinimumFontSize(int v) {}

    @Override
    public int getMinimumFontSize() {
        return 0;
    }

    @Override
    public void setMinimumLogicalFontSize(int v) {}

    @Override
    public int getMinimumLogicalFontSize() {
        return 0;
    }

    @Override
    public void setDefaultFontSize(int v) {}

    @Override
    public int getDefaultFontSize() {
        return 0;
    }

    @Override
    public void setDefaultFixedFontSize(int v) {}

    @Override
    public int getDefaultFixedFontSize() {
        return 0;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean v) {}

    @Override
    public boolean getLoadsImagesAutomatically() {
        return false;
    }

    @Override
    public void setBlockNetworkImage(boolean v) {}

    @Override
    public boolean getBlockNetworkImage() {
        return false;
    }

    @Override
    public void setBlockNetworkLoads(boolean v) {}

    @Override
    public boolean getBlockNetworkLoads() {
        return false;
    }

    @Override
    public void setJavaScriptEnabled(boolean v) {}

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean v) {}

    @Override
    public void setAllowFileAccessFromFileURLs(boolean v) {}

    @Override
    public void setPluginsEnabled(boolean v) {}

    @Override
    public void setPluginState(android.webkit.WebSettings.PluginState v) {}

    @Override
    public void setDatabasePath(String v) {}

    @Override
    public void setGeolocationDatabasePath(String v) {}

    @Override
    public void setDatabaseEnabled(boolean v) {}

    @Override
    public void setDomStorageEnabled(boolean v) {}

    @Override
    public boolean getDomStorageEnabled() {
        return false;
    }

    @Override
    public String getDatabasePath() {
        return null;
    }

    @Override
    public boolean getDatabaseEnabled() {
        return false;
    }

    @Override
    public void setGeolocationEnabled(boolean v) {}

    @Override
    public boolean getJavaScriptEnabled() {
        return false;
    }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        return false;
    }

    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        return false;
    }

    @Override
    public boolean getPluginsEnabled() {
        return false;
    }

    @Override
    public android.webkit.WebSettings.PluginState getPluginState() {
        return null;
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean v) {}

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return false;
    }

    @Override
    public void setDefaultTextEncodingName(String v) {}

    @Override
    public String getDefaultTextEncodingName() {
        return null;
    }

    @Override
    public void setUserAgentString(String v) {
        ua = v;
    }

    @Override
    public String getUserAgentString() {
        return ua;
    }

    @Override
    public void setNeedInitialFocus(boolean v) {}

    @Override
    public void setRenderPriority(android.webkit.WebSettings.RenderPriority v) {}

    @Override
    public void setCacheMode(int v) {}

    @Override
    public int getCacheMode() {
        return 0;
    }

    @Override
    public void setMixedContentMode(int v) {}

    @Override
    public int getMixedContentMode() {
        return 0;
    }

    @Override
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean v) {}

    @Override
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
        return false;
    }

    @Override
    public void setOffscreenPreRaster(boolean v) {}

    @Override
    public boolean getOffscreenPreRaster() {
        return false;
    }

    @Override
    public void setSafeBrowsingEnabled(boolean v) {}

    @Override
    public boolean getSafeBrowsingEnabled() {
        return false;
    }

    @Override
    public void setDisabledActionModeMenuItems(int v) {}

    @Override
    public int getDisabledActionModeMenuItems() {
        return 0;
    }
}
