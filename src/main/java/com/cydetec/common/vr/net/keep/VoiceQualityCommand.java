/*
 * Packages call-quality statistics for upload under the UPLOAD_VOICE_RATE command. A caller fills
 * VoiceQualityData from a room number and a JSON statistics string, which Gson parses into a
 * TRTCStatistics object, then passes that data with an event and a client time to the command
 * builder. The constructor adds the scheme and the KeepAliveService connection id at build time.
 */
package com.cydetec.common.vr.net.keep;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.server.KeepAliveService;
import com.tencent.trtc.TRTCStatistics;

public class VoiceQualityCommand extends BaseCommand {
    private VoiceQualityData data;

    private VoiceQualityCommand(Builder builder) {
        command = Command.UPLOAD_VOICE_RATE.getVal();
        event = builder.event;
        // Taken from the builder as given, so it stays null if clientTime is never called; no
        // current time is filled in.
        client_time = builder.client_time;
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Its implicit constructor is public, so it can be created with new as well as through
     * newBuilder.
     */
    public static final class Builder {
        private String event;
        private String client_time;
        private VoiceQualityData data;

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder clientTime(String val) {
            client_time = val;
            return this;
        }

        public Builder data(VoiceQualityData val) {
            data = val;
            return this;
        }

        public VoiceQualityCommand build() {
            return new VoiceQualityCommand(this);
        }
    }

    public static class VoiceQualityData {
        private String voice_room_id;
        private TRTCStatistics voice_rate;

        private VoiceQualityData(Builder builder) {
            voice_room_id = builder.voice_room_id;
            voice_rate = builder.voice_rate;
        }

        public static Builder newBuilder() {
            return new Builder();
        }


        public static final class Builder {
            private String voice_room_id;
            private TRTCStatistics voice_rate;

            public Builder roomId(int val) {
                // Stores the number as decimal text, so 1024 becomes "1024" and -1 becomes "-1".
                voice_room_id = "" + val;
                return this;
            }

            /**
             * A malformed string keeps whatever an earlier successful call stored, while a null or
             * empty string makes Gson return null, which replaces any earlier value.
             */
            public Builder rate(String val) {
                try {
                    voice_rate = new Gson().fromJson(val, TRTCStatistics.class);
                } catch (JsonSyntaxException e) {
                    // malformed statistics leave voice_rate unset
                }
                return this;
            }

            public VoiceQualityData build() {
                return new VoiceQualityData(this);
            }
        }
    }
}
