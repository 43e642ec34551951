package com.cydetec.common.vr.cache;

import com.cydetec.common.vr.log.VrLog;

/**
 * The cache's log, written through VrLog.
 */
class CacheWebViewLog {

    static void d(String msg) {
        VrLog.log("CacheWebView: " + msg);
    }
}
