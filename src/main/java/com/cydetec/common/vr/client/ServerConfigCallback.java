/*
 * Handles the result of the config reload that VrBaseWebViewActivity.onConnected starts: on
 * success it passes the config to that activity, then initializes the token and the keep-alive
 * service, while failures are ignored.
 */
package com.cydetec.common.vr.client;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.net.api.request.ApiRequest;
import com.cydetec.common.vr.net.api.response.SdkConfig;

class ServerConfigCallback implements ApiRequest.RequestCallBack<SdkConfig> {

    private final VrBaseWebViewActivity owner;

    ServerConfigCallback(VrBaseWebViewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(SdkConfig sdkConfig) {
        owner.judgeNotifyAppTheServerChanged(sdkConfig);
        VrBaseInProcess.initToken();
        VrBaseInProcess.initKeepService();
    }

    @Override
    public void onFail(Throwable t) {
        // do nothing
    }
}
