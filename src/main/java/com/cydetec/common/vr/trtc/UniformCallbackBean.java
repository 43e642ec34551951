/*
 * Carries one room or user event result (user and room ids, a numeric code, a message and error
 * details) and turns it into JSON with Gson. Some constructors take code and message directly and
 * others copy them from a LiveEventType. errInfo is a fresh ErrorMsgBean unless a constructor
 * supplies one.
 */
package com.cydetec.common.vr.trtc;

import com.google.gson.Gson;
import com.cydetec.common.vr.rtc.ErrorMsgBean;

public class UniformCallbackBean {
    /**
     * Set here so the two constructors without an errInfo argument still serialize an error
     * object; the other two overwrite it with whatever is passed, including null.
     */
    public ErrorMsgBean errInfo = new ErrorMsgBean();
    public String userId;
    public String roomId;
    public int code;
    public String message;
    /**
     * The user, status or audio route a remote-user or route event concerns; null for other events.
     */
    public TRtcInfoBean trtcInfo;

    public UniformCallbackBean(String userId, String roomId, int code, String message) {
        this.userId = userId;
        this.roomId = roomId;
        this.code = code;
        this.message = message;
    }

    public UniformCallbackBean(String userId, String roomId, int code, String message, ErrorMsgBean errInfo) {
        this.userId = userId;
        this.roomId = roomId;
        this.code = code;
        this.message = message;
        this.errInfo = errInfo;
    }

    public UniformCallbackBean(String userId, String roomId, LiveEventType liveEventType) {
        this.userId = userId;
        this.roomId = roomId;
        // With a null type, code stays 0 and message stays null.
        if (liveEventType != null) {
            this.code = liveEventType.code();
            message = liveEventType.des();
        }
    }

    public UniformCallbackBean(String userId, String roomId, LiveEventType liveEventType, ErrorMsgBean errInfo) {
        this.userId = userId;
        this.roomId = roomId;
        if (liveEventType != null) {
            this.code = liveEventType.code();
            message = liveEventType.des();
        }
        this.errInfo = errInfo;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
