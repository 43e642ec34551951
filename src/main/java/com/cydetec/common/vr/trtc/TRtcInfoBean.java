package com.cydetec.common.vr.trtc;

/**
 * What a TRTC event tells of a user: the user, a status (available, or why they left) and an audio
 * route change.
 */
public class TRtcInfoBean {
    public int status;
    public String message;
    public String userId;
    public int fromRoute;
    public int toRoute;

    public TRtcInfoBean() {
    }

    public TRtcInfoBean(String userId) {
        this.userId = userId;
    }

    public TRtcInfoBean(int status, String message, String userId) {
        this.status = status;
        this.message = message;
        this.userId = userId;
    }
}
