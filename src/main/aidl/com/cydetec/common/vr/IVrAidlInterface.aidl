package com.cydetec.common.vr;

import android.os.Message;
import com.cydetec.common.vr.IVrMessageListener;

// A ServerInProcess's binder: its clients register their listeners and send it messages.
interface IVrAidlInterface {
    void registerMessageListener(IVrMessageListener listener);

    void unRegisterMessageListener(IVrMessageListener listener);

    void handlerMessage(in Message what);

    Message handleMessageWithReturn(in Message what);
}
