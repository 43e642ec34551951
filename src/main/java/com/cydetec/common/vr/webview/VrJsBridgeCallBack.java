package com.cydetec.common.vr.webview;

import android.content.Context;
import android.webkit.WebSettings;

import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.OnHandlerActionListener;

/**
 * Implemented by the host app so the VR web page can reach login, user info, static data, hybrid
 * actions, routing, sharing and the user agent.
 */
public interface VrJsBridgeCallBack {

    /**
     * 登录回调
     *
     * @param context    context
     * @param actionUrl  action
     * @param reqCode    reqCode
     * @param callBackB callBackB
     */
    void requestLogin(Context context, String actionUrl, int reqCode, CallBackBlock callBackB);

    /**
     * 获取用户信息
     *
     * @return userInfo
     */
    String getUserInfo();

    /**
     * 获取静态资源
     *
     * @return data
     */
    String getStaticData();

    /**
     * 依赖hybrid组件
     *
     * @param context  context
     * @param url      url
     * @param action   action
     * @param callBackB callBackB
     * @param callBack callBack
     */
    void onActionUrlWithCallBack(Context context, String url, String action, CallBackBlock callBackB, OnHandlerActionListener.CallBack callBack);

    /**
     * 处理路由
     *
     * @param context context
     * @param routerUrl routerUrl
     */
    void doRouter(Context context, String routerUrl);

    /**
     * 处理分享
     *
     * @param context context
     * @param routerUrl routerUrl
     */
    void doShare(Context context, String routerUrl);

    /**
     * getUA
     *
     * @param userSettings userSettings
     * @return UA
     */
    String getUserAgent(WebSettings userSettings);

    /**
     * Takes no arguments; how leaving VR is handled is entirely up to the implementer.
     */
    void onExitVr();

}
