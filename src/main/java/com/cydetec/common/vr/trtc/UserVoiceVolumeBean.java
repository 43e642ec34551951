/*
 * Holds per-user volume readings from TRTC plus a total, and turns the per-user list into a JSON
 * array for the H5 side. toJsonStringToH5 maps each TRTCVolumeInfo to a private UserVoiceBean, so
 * only userId and audioVolume are written out; totalVolume is not part of that output.
 */
package com.cydetec.common.vr.trtc;

import com.google.gson.Gson;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.List;

public class UserVoiceVolumeBean {
    public ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes;
    public int totalVolume;

    public UserVoiceVolumeBean(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        this.userVolumes = userVolumes;
        this.totalVolume = totalVolume;
    }

    public String toJsonStringToH5() {
        List<UserVoiceBean> userVoiceBeanList = new ArrayList<>();
        // A null userVolumes throws NullPointerException here, and an empty list yields an empty
        // JSON array.
        for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
            UserVoiceBean userVoiceBean = new UserVoiceBean(info.userId, info.volume);
            userVoiceBeanList.add(userVoiceBean);
        }
        return new Gson().toJson(userVoiceBeanList);
    }

    private class UserVoiceBean {

        private String userId;
        private int audioVolume;

        public UserVoiceBean(String userId, int audioVolume) {
            this.userId = userId;
            this.audioVolume = audioVolume;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getAudioVolume() {
            return audioVolume;
        }

        public void setAudioVolume(int audioVolume) {
            this.audioVolume = audioVolume;
        }
    }
}
