package com.cydetec.common.vr.floatview;

/**
 * Work a RefreshHandler runs at each turn of its loop.
 */
public interface LoopTask {
    void onLoopOver();
}
