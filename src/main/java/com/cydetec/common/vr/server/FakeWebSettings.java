/*
 * Subclasses the abstract WebSettings so that a plain user-agent string can be passed where a
 * WebSettings object is expected. Its only state is that string, set by the constructor and
 * replaced by setUserAgentString. Every other getter returns a constant, and every other setter
 * discards its argument.
 */
package com.cydetec.common.vr.server;

import android.webkit.WebSettings;

/**
 * WebSettings that only carry a user agent: what the host's getUserAgent reads when the request
 * comes from the VR process as text. Every other setting is ignored and reads as its zero value.
 */
@SuppressWarnings("deprecation")
public class FakeWebSettings extends WebSettings {
    /**
     * The only mutable field; it is not final because setUserAgentString overwrites it.
     */
    private String mUserAgent;

    /**
     * The string is stored as given, so a null here makes getUserAgentString return null.
     */
    public FakeWebSettings(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * The font-family, database-path and text-encoding getters all return null rather than an
     * empty string, so a caller that reads them must handle null.
     */
    @Override
    public String getCursiveFontFamily() { return null; }

    @Override
    public String getDatabasePath() { return null; }

    @Override
    public String getDefaultTextEncodingName() { return null; }

    @Override
    public String getFantasyFontFamily() { return null; }

    @Override
    public String getFixedFontFamily() { return null; }

    @Override
    public String getSansSerifFontFamily() { return null; }

    @Override
    public String getSerifFontFamily() { return null; }

    @Override
    public String getStandardFontFamily() { return null; }

    /**
     * Returns the constructor's string or the last one passed to setUserAgentString, whichever
     * came later.
     */
    @Override
    public String getUserAgentString() { return mUserAgent; }

    /**
     * The three enum getters also return null rather than one of the enum's constants, so a caller
     * must null-check before switching on them.
     */
    @Override
    public WebSettings.LayoutAlgorithm getLayoutAlgorithm() { return null; }

    @Override
    public WebSettings.PluginState getPluginState() { return null; }

    @Override
    public WebSettings.ZoomDensity getDefaultZoom() { return null; }

    /**
     * Every boolean getter returns false whatever was set before: setJavaScriptEnabled(true)
     * followed by getJavaScriptEnabled() still gives false.
     */
    @Override
    public boolean enableSmoothTransition() { return false; }

    @Override
    public boolean getAcceptThirdPartyCookies() { return false; }

    @Override
    public boolean getAllowContentAccess() { return false; }

    @Override
    public boolean getAllowFileAccess() { return false; }

    @Override
    public boolean getAllowFileAccessFromFileURLs() { return false; }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() { return false; }

    @Override
    public boolean getBlockNetworkImage() { return false; }

    @Override
    public boolean getBlockNetworkLoads() { return false; }

    @Override
    public boolean getBuiltInZoomControls() { return false; }

    @Override
    public boolean getDatabaseEnabled() { return false; }

    @Override
    public boolean getDisplayZoomControls() { return false; }

    @Override
    public boolean getDomStorageEnabled() { return false; }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() { return false; }

    @Override
    public boolean getJavaScriptEnabled() { return false; }

    @Override
    public boolean getLightTouchEnabled() { return false; }

    @Override
    public boolean getLoadWithOverviewMode() { return false; }

    @Override
    public boolean getLoadsImagesAutomatically() { return false; }

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() { return false; }

    @Override
    public boolean getNavDump() { return false; }

    @Override
    public boolean getOffscreenPreRaster() { return false; }

    @Override
    public boolean getPluginsEnabled() { return false; }

    @Override
    public boolean getSafeBrowsingEnabled() { return false; }

    @Override
    public boolean getSaveFormData() { return false; }

    @Override
    public boolean getSavePassword() { return false; }

    @Override
    public boolean getUseWebViewBackgroundForOverscrollBackground() { return false; }

    @Override
    public boolean getUseWideViewPort() { return false; }

    @Override
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() { return false; }

    @Override
    public boolean supportMultipleWindows() { return false; }

    @Override
    public boolean supportZoom() { return false; }

    /**
     * Every int getter returns 0, font sizes and text zoom included, so a size read here is 0
     * rather than a usable value.
     */
    @Override
    public int getCacheMode() { return 0; }

    @Override
    public int getDefaultFixedFontSize() { return 0; }

    @Override
    public int getDefaultFontSize() { return 0; }

    @Override
    public int getDisabledActionModeMenuItems() { return 0; }

    @Override
    public int getMinimumFontSize() { return 0; }

    @Override
    public int getMinimumLogicalFontSize() { return 0; }

    @Override
    public int getMixedContentMode() { return 0; }

    @Override
    public int getTextZoom() { return 0; }

    /**
     * This int getter has nothing to do with getUserAgentString: it returns 0, its setter is
     * ignored, and the string stays the only user agent kept.
     */
    @Override
    public int getUserAgent() { return 0; }

    /**
     * From here on the setters discard their argument; setUserAgentString is the only one that
     * stores anything.
     */
    @Override
    public void setAcceptThirdPartyCookies(boolean p0) {}

    @Override
    public void setAllowContentAccess(boolean p0) {}

    @Override
    public void setAllowFileAccess(boolean p0) {}

    @Override
    public void setAllowFileAccessFromFileURLs(boolean p0) {}

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean p0) {}

    @Override
    public void setBlockNetworkImage(boolean p0) {}

    @Override
    public void setBlockNetworkLoads(boolean p0) {}

    @Override
    public void setBuiltInZoomControls(boolean p0) {}

    /**
     * setCacheMode keeps nothing, like the other int setters, so getCacheMode stays 0 after any
     * mode is set.
     */
    @Override
    public void setCacheMode(int p0) {}

    @Override
    public void setCursiveFontFamily(String p0) {}

    @Override
    public void setDatabaseEnabled(boolean p0) {}

    @Override
    public void setDatabasePath(String p0) {}

    @Override
    public void setDefaultFixedFontSize(int p0) {}

    @Override
    public void setDefaultFontSize(int p0) {}

    @Override
    public void setDefaultTextEncodingName(String p0) {}

    @Override
    public void setDefaultZoom(WebSettings.ZoomDensity p0) {}

    @Override
    public void setDisabledActionModeMenuItems(int p0) {}

    @Override
    public void setDisplayZoomControls(boolean p0) {}

    @Override
    public void setDomStorageEnabled(boolean p0) {}

    @Override
    public void setEnableSmoothTransition(boolean p0) {}

    @Override
    public void setFantasyFontFamily(String p0) {}

    @Override
    public void setFixedFontFamily(String p0) {}

    /**
     * The geolocation setters have no getter in this class, so what they receive cannot be read
     * back at all.
     */
    @Override
    public void setGeolocationDatabasePath(String p0) {}

    @Override
    public void setGeolocationEnabled(boolean p0) {}

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean p0) {}

    @Override
    public void setJavaScriptEnabled(boolean p0) {}

    /**
     * Enum setters such as setLayoutAlgorithm ignore their constant, so the enum getters above
     * keep returning null.
     */
    @Override
    public void setLayoutAlgorithm(WebSettings.LayoutAlgorithm p0) {}

    @Override
    public void setLightTouchEnabled(boolean p0) {}

    @Override
    public void setLoadWithOverviewMode(boolean p0) {}

    @Override
    public void setLoadsImagesAutomatically(boolean p0) {}

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean p0) {}

    @Override
    public void setMinimumFontSize(int p0) {}

    @Override
    public void setMinimumLogicalFontSize(int p0) {}

    @Override
    public void setMixedContentMode(int p0) {}

    @Override
    public void setNavDump(boolean p0) {}

    /**
     * setNeedInitialFocus and setRenderPriority likewise have no matching getter here.
     */
    @Override
    public void setNeedInitialFocus(boolean p0) {}

    @Override
    public void setOffscreenPreRaster(boolean p0) {}

    @Override
    public void setPluginState(WebSettings.PluginState p0) {}

    @Override
    public void setPluginsEnabled(boolean p0) {}

    @Override
    public void setRenderPriority(WebSettings.RenderPriority p0) {}

    @Override
    public void setSafeBrowsingEnabled(boolean p0) {}

    @Override
    public void setSansSerifFontFamily(String p0) {}

    @Override
    public void setSaveFormData(boolean p0) {}

    @Override
    public void setSavePassword(boolean p0) {}

    @Override
    public void setSerifFontFamily(String p0) {}

    @Override
    public void setStandardFontFamily(String p0) {}

    @Override
    public void setSupportMultipleWindows(boolean p0) {}

    @Override
    public void setSupportZoom(boolean p0) {}

    @Override
    public void setTextZoom(int p0) {}

    @Override
    public void setUseWebViewBackgroundForOverscrollBackground(boolean p0) {}

    @Override
    public void setUseWideViewPort(boolean p0) {}

    /**
     * A call here leaves getUserAgent at 0 and the stored string unchanged.
     */
    @Override
    public void setUserAgent(int p0) {}

    /**
     * The only setter with an effect: a later getUserAgentString returns this value, null
     * included.
     */
    @Override
    public void setUserAgentString(String p0) { mUserAgent = p0; }

    @Override
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean p0) {}
}
