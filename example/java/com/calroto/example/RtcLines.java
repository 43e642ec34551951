/*
 * Turns each `rtc` line into one of three things on the shared TRTCCloud: a print of its state, a
 * print of the RTC layer's new debug log entries, or a call on the listener it holds, as if the
 * cloud reported the event. Only "state" and "log" work without a listener. Every other line first
 * needs one and prints "rtc no listener" when none is set. Across calls, printedLogs is the only
 * state kept, so each log entry is looked at just once.
 */
package com.calroto.example;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The example's `rtc` lines (see README.md): the TRTC cloud's side of the VR page's voice room,
 * played through the TRTC stand-in's listener as the cloud calls it (other users' volumes, the
 * network quality, statistics, errors), the stand-in's state, and the RTC layer's log.
 */
class RtcLines {
    private final Host host;
    /**
     * Index into ShadowLog.getLogs() of the first entry not yet looked at; it keeps growing across
     * calls, so an entry is never printed twice.
     */
    private int printedLogs;

    RtcLines(Host host) {
        this.host = host;
    }

    void rtc(String what, String args) {
        TRTCCloud cloud = TRTCCloud.sharedInstance(host.page);
        if ("state".equals(what)) {
            TRTCCloudDef.TRTCParams room = cloud.getRoomParams();
            host.print("rtc inRoom=" + cloud.isInRoom() + (room == null ? "" : " roomId=" + room.roomId + " userId=" + room.userId)
                    + " localAudio=" + (cloud.isLocalAudioStarted() ? "started" : "stopped")
                    + " muted=" + cloud.isLocalAudioMuted() + " route=" + cloud.getAudioRoute()
                    + " volumeEvaluation=" + cloud.getVolumeEvaluationInterval()
                    + " listener=" + (cloud.getListener() == null ? "none" : "set"));
            return;
        }
        if ("log".equals(what)) {
            // The RTC layer (LiveManager, TRtcSdkManager) logs through VrLog when debugging.
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // The index moves past non-matching entries too, so they are not scanned again on the
            // next "log" line.
            for (; printedLogs < logs.size(); printedLogs++) {
                ShadowLog.LogItem item = logs.get(printedLogs);
                // matches needs the whole message to fit, so only debug messages that begin
                // "LiveManager: " or "TRtcSdkManager: " are printed.
                if (item.type == Log.DEBUG && item.msg.matches("(LiveManager|TRtcSdkManager): .*")) host.print("rtc log " + item.msg);
            }
            return;
        }
        TRTCCloudListener listener = cloud.getListener();
        if (listener == null) {
            host.print("rtc no listener");
            return;
        }
        // The limit of 2 keeps words[0] as the first token and words[1] as the rest, unsplit; e.g.
        // "-1 room full" gives code -1 and message "room full".
        String[] words = args.trim().split("\\s+", 2);
        switch (what) {
            case "volumes":
                // The cloud reports volumes only while volume evaluation is on.
                if (cloud.getVolumeEvaluationInterval() <= 0) {
                    host.print("rtc volumes not evaluated");
                    return;
                }
                ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
                int total = 0;
                // Each token is "userId:volume"; e.g. "a:30 b:70" builds two infos, and the total
                // passed is the largest volume, 70.
                for (String userVolume : args.trim().split("\\s+")) {
                    TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
                    info.userId = userVolume.split(":")[0];
                    info.volume = Integer.parseInt(userVolume.split(":")[1]);
                    total = Math.max(total, info.volume);
                    volumes.add(info);
                }
                listener.onUserVoiceVolume(volumes, total);
                break;
            case "quality":
                TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
                local.quality = Integer.parseInt(words[0]);
                ArrayList<TRTCCloudDef.TRTCQuality> remote = new ArrayList<>();
                // E.g. "2 a:3 b:5" gives local quality 2 and remote a=3, b=5; with only "2" the
                // remote list is empty.
                for (String userQuality : words.length > 1 ? words[1].split("\\s+") : new String[0]) {
                    TRTCCloudDef.TRTCQuality quality = new TRTCCloudDef.TRTCQuality();
                    quality.userId = userQuality.split(":")[0];
                    quality.quality = Integer.parseInt(userQuality.split(":")[1]);
                    remote.add(quality);
                }
                listener.onNetworkQuality(local, remote);
                break;
            case "error":
                listener.onError(Integer.parseInt(words[0]), words.length > 1 ? words[1] : "", new Bundle());
                break;
            case "statistics":
                // The JSON's field names are mapped onto TRTCStatistics by Gson; fields it does
                // not have are ignored.
                listener.onStatistics(new Gson().fromJson(args, TRTCStatistics.class));
                break;
            default:
                // Reached only after the listener check, so with no listener an unknown line
                // prints "rtc no listener" rather than throwing.
                throw new IllegalArgumentException("no rtc line " + what);
        }
    }
}
