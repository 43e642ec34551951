/*
 * Builds the volume counterpart of the quality command: an UPLOAD_VOICE_VOLUME command whose data
 * holds the room id as text and a UserVoiceVolumeBean parsed by Gson from a JSON string. The
 * constructor takes the event and client time from the builder and fills the scheme and connection
 * id from VrBaseInProcess and KeepAliveService.
 */
package com.cydetec.common.vr.net.keep;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.trtc.UserVoiceVolumeBean;

public class VoiceVolumeCommand extends BaseCommand {
    private VoiceVolumeData data;

    private VoiceVolumeCommand(Builder builder) {
        command = Command.UPLOAD_VOICE_VOLUME.getVal();
        event = builder.event;
        // Null unless clientTime was called; no current time is filled in here.
        client_time = builder.client_time;
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String event;
        private String client_time;
        private VoiceVolumeData data;

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder clientTime(String val) {
            client_time = val;
            return this;
        }

        public Builder data(VoiceVolumeData val) {
            data = val;
            return this;
        }

        public VoiceVolumeCommand build() {
            return new VoiceVolumeCommand(this);
        }
    }

    public static class VoiceVolumeData {
        private String voice_room_id;
        private UserVoiceVolumeBean volume_info;

        private VoiceVolumeData(Builder builder) {
            voice_room_id = builder.voice_room_id;
            volume_info = builder.volume_info;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String voice_room_id;
            private UserVoiceVolumeBean volume_info;

            public Builder roomId(int val) {
                // Decimal text of the room number; for example, 7 gives "7".
                voice_room_id = "" + val;
                return this;
            }

            /**
             * On malformed JSON the stack trace is printed and volume_info keeps its earlier
             * value, or null if there was none; a null or empty string sets it to null.
             */
            public Builder volume(String val) {
                try {
                    volume_info = new Gson().fromJson(val, UserVoiceVolumeBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return this;
            }

            public VoiceVolumeData build() {
                return new VoiceVolumeData(this);
            }
        }
    }
}
