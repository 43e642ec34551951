/*
 * Bridges a uni-app JavaScript page to the RsVrSdk VR SDK. JS calls setDebug, init, openVr and
 * jsActionUrlFinish, and the SDK's callbacks come back to JS as JSON events tagged by an "action"
 * field. init must run first, because it registers the RsVrCallBack whose methods forward events
 * through the UniJSCallback passed to init. Callbacks that carry an RsFinishBlock store it in a
 * static map keyed by "actionLogin" or by URL, and JS later completes one by calling
 * jsActionUrlFinish with that key. The map is cleared on each init and on destroy.
 */
package uni.realsee.io.uniplugin_rsvrsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calroto.android.vrsdk.RsAppInfo;
import com.calroto.android.vrsdk.RsBaseShareModel;
import com.calroto.android.vrsdk.RsFinishBlock;
import com.calroto.android.vrsdk.RsLoadingType;
import com.calroto.android.vrsdk.RsVrCallBack;
import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.RsVrSdk;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RsVrSdkModule extends UniDestroyableModule {

    /**
     * Shared by every instance of the module because it is static. It holds at most one finish
     * block per key, so a second request for the same key replaces the first block.
     */
    private static final Map<String, RsFinishBlock> mUniFinishRecord = new HashMap<>();

    private static final String DEBUG = "debug";
    private static final String APP_ID = "appId";
    private static final String APP_SECRET = "appSecret";
    private static final String APP_SCHEME = "appScheme";
    private static final String USER_AGENT = "userAgent";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String RESULT = "result";

    /**
     * Result codes sent to JS in the "result" field; "1" is also the default outcome passed to a
     * finish block.
     */
    private static final String SUCCESS = "1";
    private static final String FAIL = "0";

    private static final String ACTION_URL = "actionUrl";
    private static final String ACTION_RESULT = "actionResult";

    private static final String COVER_URL = "coverUrl";
    private static final String LOGO_URL = "logoUrl";
    private static final String WEB_URL = "webUrl";
    private static final String HIDE_LOADING_PROGRESS = "hideLoadingProgress";
    private static final String LOADING_TYPE = "loadingType";
    private static final String VR_ORIENTATION = "vrOrientation";
    private static final String HIDE_STATUS_BAR = "hideStatusBar";

    /**
     * Key naming which method or SDK callback produced each JSON object sent to JS.
     */
    private static final String ACTION = "action";

    @UniJSMethod(uiThread = true)
    public void setDebug(JSONObject jsonObject) {
        // Forwards the "debug" flag straight to the SDK.
        RsVrSdk.setDebug(jsonObject.getBoolean(DEBUG));
    }

    @UniJSMethod(uiThread = true)
    public void init(JSONObject jsonObject, final UniJSCallback uniJSCallback) {
        // Values are read once here and captured by the callback, so the methods below answer with
        // them whenever the SDK asks, without reading the JSON again.
        final String appId = jsonObject.getString(APP_ID);
        final String appSecret = jsonObject.getString(APP_SECRET);
        final String appScheme = jsonObject.getString(APP_SCHEME);
        final String userAgent = jsonObject.getString(USER_AGENT);
        final String userId = jsonObject.getString(USER_ID);
        final String userName = jsonObject.getString(USER_NAME);
        final String accessToken = jsonObject.getString(ACCESS_TOKEN);

        RsVrSdk.init(mUniSDKInstance.getContext(), new RsVrCallBack() {
            @Override
            public RsAppInfo appInfo() {
                return new RsAppInfo() {
                    @Override
                    public String appId() {
                        // Each app-info getter turns a missing or empty value into "", while the
                        // user id, name and token below are returned as given, null included.
                        return TextUtils.isEmpty(appId) == true ? "" : appId;
                    }

                    @Override
                    public String appSecret() {
                        return TextUtils.isEmpty(appSecret) == true ? "" : appSecret;
                    }

                    @Override
                    public String scheme() {
                        return TextUtils.isEmpty(appScheme) == true ? "" : appScheme;
                    }

                    @Override
                    public String userAgent() {
                        return TextUtils.isEmpty(userAgent) == true ? "" : userAgent;
                    }
                };
            }

            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getUserName() {
                return userName;
            }

            @Override
            public String accessToken() {
                return accessToken;
            }

            @Override
            public void actionLogin(Activity activity, int requestCode, RsFinishBlock rsFinishBlock) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ACTION, "actionLogin");
                jsonObject.put("requestCode", requestCode);
                uniJSCallback.invokeAndKeepAlive(jsonObject);
                // Stored under the fixed key "actionLogin", so JS finishes a login by calling
                // jsActionUrlFinish with actionUrl "actionLogin". A new login request replaces an
                // unfinished one.
                mUniFinishRecord.put("actionLogin", rsFinishBlock);
            }

            @Override
            public boolean shareWithParam(Context context, String param) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ACTION, "shareWithParam");
                jsonObject.put("param", param);
                uniJSCallback.invokeAndKeepAlive(jsonObject);
                // Reports true to the SDK whatever JS later does with the event.
                return true;
            }

            @Override
            public boolean onShareItemClick(RsBaseShareModel rsBaseShareModel) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ACTION, "onShareItemClick");
                JSONObject shareModel = new JSONObject();
                shareModel.put("shareType", rsBaseShareModel.getShareType());
                try {
                    // extraData has no public accessor, so read it reflectively
                    Field extraData =  rsBaseShareModel.getClass().getDeclaredField("extraData");
                    extraData.setAccessible(true);
                    shareModel.put("extraData", extraData.get(rsBaseShareModel).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonObject.put("shareModel", shareModel);
                uniJSCallback.invokeAndKeepAlive(jsonObject);
                return true;
            }

            @Override
            public void onActionRouter(Context context, String routerUrl) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ACTION, "onActionRouter");
                jsonObject.put("routerUrl", routerUrl);
                uniJSCallback.invokeAndKeepAlive(jsonObject);
            }

            @Override
            public void onExitVr() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ACTION, "onExitVr");
                // Kept alive: the init callback carries the SDK's events of later VR pages too.
                uniJSCallback.invokeAndKeepAlive(jsonObject);
            }

            @Override
            public void actionUrlWithFinishBlock(Context context, String url, RsFinishBlock rsFinishBlock) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ACTION, "actionUrlWithFinishBlock");
                jsonObject.put("url", url);
                uniJSCallback.invokeAndKeepAlive(jsonObject);
                // Keyed by the URL itself: a block recorded for url "a/b" is completed later by
                // jsActionUrlFinish with actionUrl "a/b".
                mUniFinishRecord.put(url, rsFinishBlock);
            }
        });
        // Drops finish blocks recorded under an earlier init, then tells JS that init succeeded
        // through the same kept-alive callback.
        mUniFinishRecord.clear();
        JSONObject result = new JSONObject();
        result.put(ACTION, "init");
        result.put(RESULT, SUCCESS);
        uniJSCallback.invokeAndKeepAlive(result);
    }

    @UniJSMethod(uiThread = true)
    public void jsActionUrlFinish(JSONObject jsonObject, UniJSCallback uniJSCallback) {
        String actionUrl = jsonObject.getString(ACTION_URL);
        JSONObject result = new JSONObject();
        result.put(ACTION, "jsActionUrlFinish");
        if (!TextUtils.isEmpty(actionUrl)) {
            // A missing or empty actionUrl, or one with no recorded block, reports "0". The block
            // is looked up but not removed, so the key stays in the map until the next init or
            // destroy.
            RsFinishBlock rsFinishBlock = mUniFinishRecord.get(actionUrl);
            if (rsFinishBlock != null) {
                String actionResult = jsonObject.getString(ACTION_RESULT);
                // With no actionResult in the JSON the block receives "1"; any given string is
                // passed through unchanged.
                rsFinishBlock.onFinished(actionResult == null ? SUCCESS : actionResult);
                result.put(RESULT, SUCCESS);
            } else {
                result.put(RESULT, FAIL);
            }
        } else {
            result.put(RESULT, FAIL);
        }
        // Unlike init, answers with a one-time invoke, since this call has a single reply.
        uniJSCallback.invoke(result);
    }

    @UniJSMethod(uiThread = true)
    public void openVr(JSONObject jsonObject, UniJSCallback uniJSCallback) {
        String coverUrl = jsonObject.getString(COVER_URL);
        String logoUrl = jsonObject.getString(LOGO_URL);
        String webUrl = jsonObject.getString(WEB_URL);
        Boolean hideLoadingProgress = jsonObject.getBoolean(HIDE_LOADING_PROGRESS);
        Integer loadingType = jsonObject.getInteger(LOADING_TYPE);
        Integer vrOrientation = jsonObject.getInteger(VR_ORIENTATION);
        Boolean hideStatusBar = jsonObject.getBoolean(HIDE_STATUS_BAR);
        // webUrl is passed as given. The optional settings below are applied only when JS supplied
        // them, so absent keys keep the entity's own values.
        RsVrEntity rsVrEntity = new RsVrEntity(webUrl);
        if (!TextUtils.isEmpty(coverUrl)) {
            rsVrEntity.setCoverUrl(coverUrl);
        }
        if (!TextUtils.isEmpty(logoUrl)) {
            rsVrEntity.setLogoUrl(logoUrl);
        }
        if (hideLoadingProgress != null) {
            rsVrEntity.setHideLoadingProgress(hideLoadingProgress);
        }
        if (loadingType != null) {
            // loadingType is an ordinal into RsLoadingType: 0 selects its first constant, and a
            // value outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
            rsVrEntity.setLoadingType(RsLoadingType.values()[loadingType]);
        }
        if (vrOrientation != null) {
            rsVrEntity.setOrientation(vrOrientation);
        }
        // Unlike the entity's default, the status bar shows unless hideStatusBar is true.
        rsVrEntity.setHideStatusBar(hideStatusBar != null && hideStatusBar);
        // Success is reported right after the open request, with no signal of whether the VR page
        // loaded.
        RsVrSdk.openVr(mUniSDKInstance.getContext(), rsVrEntity);
        JSONObject result = new JSONObject();
        result.put(ACTION, "openVr");
        result.put(RESULT, SUCCESS);
        uniJSCallback.invoke(result);
    }

    @Override
    public void destroy() {
        // Because the map is static, this also discards blocks recorded through other instances of
        // the module.
        mUniFinishRecord.clear();
    }
}
