/*
 * Host-app hooks for the VR module: subclasses must supply app info and a user id. Every other
 * method has a default that returns an empty string or false, or does nothing.
 */
package com.calroto.android.vrsdk;

import android.app.Activity;
import android.content.Context;

/**
 * Description: RsVrCallBack
 */
public abstract class RsVrCallBack implements RsVrShareListener {

    //非nullable
    public abstract RsAppInfo appInfo();

    //非nullable
    public abstract String getUserId();

    //nullable
    public String getUserName() {
        return "";
    }

    // nullable
    public String accessToken() {
        return "";
    }

    public void onExitVr() {
    }

    public void onActionRouter(Context context, String actionUrl) {
    }

    public boolean shareWithParam(Context context, String shareParam) {
        return false;
    }

    public void actionUrlWithFinishBlock(Context context, String actionUrl, RsFinishBlock finishBlock) {
    }

    public void actionLogin(Activity activity, int code, RsFinishBlock finishBlock) {
    }

    /**
     * Returns false for every item unless a subclass overrides it.
     */
    @Override
    public boolean onShareItemClick(RsBaseShareModel base) {
        return false;
    }

}
