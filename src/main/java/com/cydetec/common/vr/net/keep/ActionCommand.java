/*
 * Builds an app-state upload command (code 8 from Command.UPLOAD_APP) for the keep-alive
 * connection. The private constructor takes the event and payload from the Builder and stamps the
 * rest itself: the current client time, the in-process scheme as source and the connection id that
 * KeepAliveService holds when build() is called. ActionData is the payload, an integer action plus
 * optional extra data, made through its own builder.
 */
package com.cydetec.common.vr.net.keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.ExtraDataBean;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

public class ActionCommand extends BaseCommand {
    private ActionCommand.ActionData data;

    /**
     * The connection id is read at build time, so a command built before a connection exists
     * carries whatever KeepAliveService returns then.
     */
    private ActionCommand(Builder builder) {
        command = Command.UPLOAD_APP.getVal();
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
        private ActionCommand.ActionData data;

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(ActionCommand.ActionData val) {
            data = val;
            return this;
        }

        public ActionCommand build() {
            return new ActionCommand(this);
        }
    }

    public static class ActionData {
        /**
         * Defaults to 0 when the builder's action setter is never called.
         */
        private int action;
        private ExtraDataBean extra;


        private ActionData(Builder builder) {
            action = builder.action;
            extra = builder.extra;
        }

        public static Builder newBuilder() {
            return new Builder();
        }


        public static final class Builder {
            private int action;
            private ExtraDataBean extra;

            public Builder() {
            }

            public ActionCommand.ActionData.Builder action(int val) {
                action = val;
                return this;
            }

            public ActionCommand.ActionData.Builder extra(ExtraDataBean val) {
                extra = val;
                return this;
            }

            public ActionCommand.ActionData build() {
                return new ActionCommand.ActionData(this);
            }
        }
    }

}
