/*
 * Forwards reOpenVrWebView to the listener last given to set, or drops the call when none; that
 * listener is static, so all instances share it.
 */
package com.cydetec.common.vr.base;

class InnerInfoListener implements InfoListener {
    private static InfoListener mInfoListener;

    public void set(InfoListener infoListener) {
        mInfoListener = infoListener;
    }

    @Override
    public void reOpenVrWebView(String url, boolean canIgnore) {
        if (mInfoListener != null) {
            mInfoListener.reOpenVrWebView(url, canIgnore);
        }
    }
}
