package com.cydetec.common.vr;

import android.net.Uri;

/**
 * The VR page's fragment (or small window) as the VrView and the bridge see it: page events, and
 * the bridge actions it handles itself.
 */
public interface VrFragmentCallBack {

    void onPageStarted(String url);

    void onPageFinished(String url, boolean isSuccess);

    void onActionUrl(String url);

    void toggledFullscreen(boolean full);

    void onProgressChanged(int progress);

    /**
     * True when the fragment handled the action.
     */
    boolean onCallAndBack(Uri uri, String funcName);
}
