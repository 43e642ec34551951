package com.cydetec.common.vr.base;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the local broadcasts sent to a message server.
 */
public interface MsgListener {
    void onReceive(Context context, Intent intent);
}
