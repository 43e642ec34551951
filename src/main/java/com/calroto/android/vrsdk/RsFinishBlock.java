package com.calroto.android.vrsdk;

/**
 * Completes a request the VR page made of the host (login, an action url); the result goes back to
 * the page.
 */
public interface RsFinishBlock {
    void onFinished(String result);
}
