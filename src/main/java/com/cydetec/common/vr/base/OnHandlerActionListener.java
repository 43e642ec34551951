package com.cydetec.common.vr.base;

import android.os.Message;

/**
 * The VR page's side of the message channel: requests go out as Messages, answers come back
 * directly or later through a CallBack.
 */
public interface OnHandlerActionListener {

    Message action(Message msg);

    Message actionWithCallBack(Message msg, CallBack callBack);

    void onClose(boolean isSucc);

    void doCloseForSmall();

    interface CallBack {
        void back(Message msg);
    }
}
