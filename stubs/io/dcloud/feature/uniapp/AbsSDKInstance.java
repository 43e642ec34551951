/*
 * Stand-in for the uni-app host SDK (io.dcloud, not served by any registry): the page instance
 * that a module is attached to. Only the member the modules call.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class AbsSDKInstance {
    private final Context context;

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    /** The page's Activity. */
    public Context getContext() {
        return context;
    }
}
