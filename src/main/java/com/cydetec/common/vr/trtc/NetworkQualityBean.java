package com.cydetec.common.vr.trtc;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

/**
 * The network quality of the local user and of the remote users.
 */
public class NetworkQualityBean {
    public TRTCCloudDef.TRTCQuality localQuality;
    public ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality;

    public NetworkQualityBean(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        this.localQuality = localQuality;
        this.remoteQuality = remoteQuality;
    }
}
