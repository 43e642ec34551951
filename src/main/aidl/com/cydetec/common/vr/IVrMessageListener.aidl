package com.cydetec.common.vr;

import android.os.Message;

// A client's listener: the server hands it the messages it sends to its clients.
interface IVrMessageListener {
    void dispatchMessage(in Message msg);
}
