package com.cydetec.common.vr.browser;

/**
 * What the page's JS bridge (HybridBridgeLJ) hands on: its calls, each with the JS function that
 * gets the answer.
 */
public interface BaseJsBridgeCallBack {

    void callAndBackfeed(String actionUrl, String functionName);

    void callAndListen(String actionUrl, String functionName);

    void callBackStaticData(String funcName);
}
