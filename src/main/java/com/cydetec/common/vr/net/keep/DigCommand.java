/*
 * Builds a tracking-log command (code 1 from Command.DIG_LOG) whose payload is an arbitrary
 * JSONObject, stamped with client time, source scheme and the keep-alive connection id current
 * when build() runs.
 */
package com.cydetec.common.vr.net.keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

import org.json.JSONObject;

public class DigCommand extends BaseCommand {
    /**
     * Held by reference, so changing the JSONObject after build() also changes this command's
     * payload.
     */
    private JSONObject data;

    private DigCommand(Builder builder) {
        command = Command.DIG_LOG.getVal();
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
        private JSONObject data;

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(JSONObject val) {
            data = val;
            return this;
        }

        public DigCommand build() {
            return new DigCommand(this);
        }
    }
}
