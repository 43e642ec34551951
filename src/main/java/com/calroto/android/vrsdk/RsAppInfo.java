package com.calroto.android.vrsdk;

/**
 * The host app's identity for the SDK: app id and secret, scheme, the user-agent part that the VR
 * page's WebView carries, and the WeChat key that sharing uses.
 */
public abstract class RsAppInfo {

    public abstract String appId();

    public abstract String appSecret();

    public abstract String scheme();

    public abstract String userAgent();

    /**
     * The WeChat app id used to share. Empty unless the host gives one.
     */
    public String wxShareKey() {
        return "";
    }
}
