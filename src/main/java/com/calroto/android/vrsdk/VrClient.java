/*
 * Answers requests keyed by a method name on behalf of the host app, passing each one to the
 * RsVrCallBack registered with RsVrSdk. Query keys return the user agent, device and app data, or
 * user info as JSON. Action keys forward share, router, URL-action, login and exit requests to
 * that callback. When the callback does not handle a share, a share popup is built from the share
 * JSON instead. Array arguments are positional, and their layout must match what VrServer packs
 * for the same key.
 */
package com.calroto.android.vrsdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;

import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.browser.util.DataParseUtil;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.UserInfo;
import com.calroto.vr.R;

import java.util.List;

class VrClient extends AbstractVrClient {


    @Override
    protected Object onTransact(String method, final Object data) {
        // With no callback registered, every key does nothing and returns null, so the code below
        // never needs a null check on callBack.
        RsVrCallBack callBack = RsVrSdk.getCallBack();
        Object result = null;

        if (callBack == null) {
            return result;
        }


        // Keys not listed here fall through and return null; only the three query keys set a
        // non-null result.
        switch (method) {
            case "get_user_agent":
                WebSettings webSettings = (WebSettings) data;
                result = getUserAgent(webSettings,callBack);
                break;
            case "get_static_data":
                result = getStaticData(callBack);
                break;
            case "doShare":
                Object[] shareArgs = (Object[]) data;
                Context context = (Context) shareArgs[0];
                String shareParam = (String) shareArgs[1];
                // The host app gets the first chance to share; returning true skips the built-in
                // popup entirely.
                boolean handled = callBack.shareWithParam(context, shareParam);
                if (!handled) {
                    int theme;
                    // The dialog theme follows the current VR orientation, with one style for
                    // landscape and another for every other case.
                    if (VrBase.isLandOrientation()) {
                        theme = R.style.ActionSheetDialogStyle;
                    } else {
                        theme = R.style.ActionSheetDialogStyleIn;
                    }
                    SharePopwindow sharePopwindow = new SharePopwindow(context, theme);
                    VrBase.addVrActivityForResultLifeCycleObserver(sharePopwindow);
                    ShareModel shareModel = new ShareModel();
                    // If parsing gives a null entity, the popup is never shown; missing or empty
                    // lists leave the model's lists unset, while copy data is set even when it is
                    // null.
                    BaseShareEntity entity = DataParseUtil.fromJson(shareParam, BaseShareEntity.class);
                    if (entity != null) {
                        List<MiniProgramData> list = entity.getMiniprogram();
                        if (list != null && list.size() > 0) {
                            shareModel.setMiniProgram(list);
                        }
                        List<WebPageData> webPageDataList = entity.getWebPage();
                        if (webPageDataList != null && webPageDataList.size() > 0) {
                            shareModel.setWebPage(webPageDataList);
                        }
                        shareModel.setCopyData(entity.getCopy());
                        sharePopwindow.setShareModel(shareModel);
                        sharePopwindow.setShareListener(callBack);
                        sharePopwindow.show();
                    }
                }
                break;
            case "doActionUrlWithCallBack":
                Object[] actionArgs = (Object[]) data;
                Context actionContext = (Context) actionArgs[0];
                // Because toString is called here, a null URL element throws a
                // NullPointerException instead of being passed on.
                final String actionUrl = actionArgs[1].toString();
                final CallBackBlock actionFinish = (CallBackBlock) actionArgs[2];
                // The SDK's CallBackBlock is wrapped in the host's RsFinishBlock; a null block is
                // allowed, and the finish value is then dropped.
                callBack.actionUrlWithFinishBlock(actionContext, actionUrl, new RsFinishBlock() {
                    @Override
                    public void onFinished(String s) {
                        if (actionFinish != null) {
                            actionFinish.onFinished(s);
                        }
                    }
                });
                break;
            case "doRouter":
                Object[] routerArgs = (Object[]) data;
                Context routerContext = (Context) routerArgs[0];
                String routerUrl = (String) routerArgs[1];
                callBack.onActionRouter(routerContext, routerUrl);
                break;
            case "getUserInfo":
                result = getUserInfo(callBack);
                break;
            case "requestLogin":
                // The layout is [Activity, id, requestCode, CallBackBlock]; element 0 must be an
                // Activity or the cast throws.
                Object[] loginArgs = (Object[]) data;
                Activity loginActivity = (Activity) loginArgs[0];
                loginArgs[1].toString();
                // The request code arrives boxed from VrServer, so it is parsed back from its
                // string form; a non-numeric value throws NumberFormatException.
                int code = Integer.parseInt(loginArgs[2].toString());
                CallBackBlock loginFinish = (CallBackBlock) loginArgs[3];
                callBack.actionLogin(loginActivity, code, new RsFinishBlock() {

                    @Override
                    public void onFinished(String value) {
                        if (loginFinish != null) {
                            loginFinish.onFinished(value);
                        }
                    }
                });
                break;
            case "exitVr":
                callBack.onExitVr();
                break;
        }
        return result;
    }



    /**
     * Puts the host's user id, name and access token into one JSON string through UserInfo.
     */
    private String getUserInfo(RsVrCallBack callBack) {
        return new UserInfo(callBack.getUserId(), callBack.getUserName(), callBack.accessToken()).toJsonString();
    }

    /**
     * Appends the host app's agent to the WebView default, each followed by a space: a default of
     * "A" and an app agent of "B" give "A B ".
     */
    private Object getUserAgent(WebSettings webSettings, RsVrCallBack callBack) {
        return webSettings.getUserAgentString() + " " + callBack.appInfo().userAgent() +
                " ";
    }

    /**
     * Every device field is read from RsVrSdk's stored context, not the caller's. A network type
     * of 1 is reported as "4G" and any other value as "WIFI". The system version gets an "Android
     * " prefix.
     */
    private String getStaticData(RsVrCallBack callBack) {
        return new StaticData().setAppName(DeviceUtil.getAppName(RsVrSdk.getContext()))
                .setAppVersion(DeviceUtil.getVersionName(RsVrSdk.getContext()))
                .setNetwork(DeviceUtil.getNetWorkType(RsVrSdk.getContext()) == 1 ?
                        "4G" : "WIFI")
                .setSysModel(DeviceUtil.getSysModel(RsVrSdk.getContext()))
                .setSysVersion("Android " + DeviceUtil.getSysVersion(RsVrSdk.getContext()))
                .setPackageName(DeviceUtil.getPackageName(RsVrSdk.getContext()))
                .setAppId(callBack.appInfo().appId())
                .setScheme(callBack.appInfo().scheme())
                .toJsonString();
    }
}
