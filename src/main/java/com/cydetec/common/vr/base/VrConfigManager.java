/*
 * Keeps the single SdkConfig fetched through ApiRequest for the rest of the SDK;
 * VrBaseInProcess.initKeepService, for one, reads its websocket endpoint. reInitConfig replaces
 * the stored config on every answer, with the received one on success and null on failure, so
 * getSdkConfig returns null until a fetch succeeds. On success a non-empty http core value is also
 * pushed into RtcUri before the caller's callback runs.
 */
package com.cydetec.common.vr.base;

import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.api.request.ApiRequest;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.rtc.net.api.RtcUri;

public class VrConfigManager {

    private SdkConfig mSdkConfig;

    private VrConfigManager() {
    }

    /**
     * The instance is created when getInstance first touches Holder, and class initialisation
     * makes that happen once even across threads.
     */
    private static class Holder {
        private static VrConfigManager mInstance = new VrConfigManager();
    }


    public static VrConfigManager getInstance() {
        return Holder.mInstance;
    }


    /**
     * requestCallBack may be null, in which case the result is only stored.
     */
    public void reInitConfig(final ApiRequest.RequestCallBack<SdkConfig> requestCallBack) {
        ApiRequest.fetchConfig(new ApiRequest.RequestCallBack<SdkConfig>() {
            @Override
            public void onSuccess(SdkConfig sdkConfig) {
                mSdkConfig = sdkConfig;
                if(mSdkConfig != null){
                    VrLog.log("fetchConfig: " + mSdkConfig);
                    SdkConfig.DataBean data = mSdkConfig.getData();
                    if (  data != null){
                        SdkConfig.DataBean.HttpBean httpBean = data.getHttp();
                        if( httpBean != null){
                            String core = httpBean.getCore();
                            if(!TextUtils.isEmpty(core)){
                                RtcUri.setServerRelease(core);
                                VrLog.log("getServerRelease: " + RtcUri.getUriBase(false ,false));
                            }
                        }
                    }
                }
                if (requestCallBack != null) {
                    requestCallBack.onSuccess(sdkConfig);
                }
            }

            @Override
            public void onFail(Throwable e) {
                mSdkConfig = null;
                if (requestCallBack != null) {
                    requestCallBack.onFail(e);
                }
            }
        });
    }



    public SdkConfig getSdkConfig() {
        return mSdkConfig;
    }
}
