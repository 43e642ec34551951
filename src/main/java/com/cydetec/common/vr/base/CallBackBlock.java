package com.cydetec.common.vr.base;

/**
 * Completes a request of the page; the result goes back to the page's JS function.
 */
public interface CallBackBlock {
    void onFinished(String result);
}
