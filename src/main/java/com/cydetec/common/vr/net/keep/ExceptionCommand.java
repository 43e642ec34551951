/*
 * Builds an error report command (code 2 from Command.EXCEPTION) carrying an ExceptionData payload
 * made of an error string and a description. Like the other BaseCommand subclasses, its
 * constructor stamps client time, source scheme and the connection id current at build() time.
 */
package com.cydetec.common.vr.net.keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

public class ExceptionCommand extends BaseCommand {
    private ExceptionCommand.ExceptionData data;

    private ExceptionCommand(Builder builder) {
        command = Command.EXCEPTION.getVal();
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
        private ExceptionCommand.ExceptionData data;

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(ExceptionCommand.ExceptionData val) {
            data = val;
            return this;
        }

        public ExceptionCommand build() {
            return new ExceptionCommand(this);
        }
    }

    public static class ExceptionData {
        private String error;
        /**
         * Holds the description; filled by the builder's desc setter and null when that setter is
         * never called.
         */
        private String des;

        private ExceptionData(Builder builder) {
            error = builder.error;
            des = builder.des;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String error;
            private String des;

            public Builder() {
            }

            /**
             * This setter writes error, so
             * ExceptionData.newBuilder().action("timeout").desc("x").build() yields error
             * "timeout" and des "x".
             */
            public Builder action(String val) {
                error = val;
                return this;
            }

            public Builder desc(String val) {
                des = val;
                return this;
            }

            public ExceptionCommand.ExceptionData build() {
                return new ExceptionCommand.ExceptionData(this);
            }
        }
    }

}
