package com.cydetec.common.vr.base;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.cydetec.common.vr.base";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION_CODE = "10020";
    public static final String SDK_VERSION_NAME = "1.0.20";

    public static final boolean NET_NO_PROXY = false; // 网络代理
    public static final boolean SDK_IS_OVERSEAS = false; // 是否是海外版本
    public static final boolean SDK_HAS_SINGLE_PROCESS = false; // 是否单进程
    public static final boolean SDK_HAS_VOICE = true; // 是否有语音通话
    public static final boolean SDK_HAS_WEBSOCKET_UPLOAD = false; // webscoket 上报服务
    public static final boolean SDK_HAS_SHARE = true; // 分享
    public static final boolean SDK_HAS_NATIVE_RANDER = false; // native渲染
    public static final boolean SDK_HAS_WEBVIEW_CACHE = true; // webview缓存

}
