/*
 * Builds a JS bridge upload command (code 12 from Command.UPLOAD_BRIDGE) for the keep-alive
 * connection, in the same shape as the other BaseCommand subclasses. The Builder carries only the
 * event name and the BridgeData payload; the constructor fills in the command code, client time,
 * source scheme and the connection id current at build() time. BridgeData has its own builder for
 * type, description and extra data.
 */
package com.cydetec.common.vr.net.keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.ExtraDataBean;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

public class BridgeCommand extends BaseCommand {
    private BridgeCommand.BridgeData data;

    /**
     * Each build() call stamps a fresh time and reads the connection id again, while event and
     * data are the builder's references at that moment.
     */
    private BridgeCommand(Builder builder) {
        command = Command.UPLOAD_BRIDGE.getVal();
        event = builder.event;
        client_time = TimeUtils.getCurrentTimeFull();
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String event;
        private BridgeCommand.BridgeData data;

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(BridgeCommand.BridgeData val) {
            data = val;
            return this;
        }

        public BridgeCommand build() {
            return new BridgeCommand(this);
        }
    }

    /**
     * Payload of a bridge upload. type, desc and extra are null unless set on the builder.
     */
    public static class BridgeData {
        private String type;
        private String desc;
        private ExtraDataBean extra;


        private BridgeData(Builder builder) {
            type = builder.type;
            desc = builder.desc;
            extra = builder.extra;
        }

        public static Builder newBuilder() {
            return new Builder();
        }


        /**
         * Each setter returns the same builder; build() copies the three current values, so later
         * setter calls do not change a BridgeData already built.
         */
        public static final class Builder {
            private String type;
            private String desc;
            private ExtraDataBean extra;

            public Builder() {
            }

            public BridgeData.Builder type(String val) {
                type = val;
                return this;
            }

            public BridgeData.Builder desc(String val) {
                desc = val;
                return this;
            }

            public BridgeData.Builder extra(ExtraDataBean val) {
                extra = val;
                return this;
            }

            public BridgeData build() {
                return new BridgeData(this);
            }
        }

    }
}
